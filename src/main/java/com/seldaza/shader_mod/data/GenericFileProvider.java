/*
 * Extends the androidx FileProvider without overriding or adding any behavior.
 */
package com.seldaza.shader_mod.data;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
