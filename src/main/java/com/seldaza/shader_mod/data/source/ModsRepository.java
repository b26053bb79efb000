/*
 * Builds and serves a fixed, in-memory catalog of downloadable pack entries as ModInfo objects,
 * created the first time anything asks for it. getItems fills the shared static list through
 * initItems when that list is missing or empty. getItemById scans the same list, so the first
 * lookup can also trigger the build. initItems creates the list and then calls addItem once per
 * entry; each seven-argument call ends in the array-taking overload, which derives a repeatable id
 * from the name and info URL before appending. The order of the addItem calls is the order of the
 * list that callers receive.
 */
package com.seldaza.shader_mod.data.source;

import com.seldaza.shader_mod.R;
import com.seldaza.shader_mod.data.ModInfo;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Used only through its static members. It keeps no per-instance state, and every method reads or
 * writes the one static list declared below.
 */
public class ModsRepository {

    /**
     * Shared catalog list. It is null until the first getItems call, then holds the ArrayList
     * built by initItems. getItems returns this same object rather than a copy, so a change any
     * caller makes to it is seen by every later caller. If a caller empties it, the next getItems
     * call replaces it with a freshly built list.
     */
    private static List<ModInfo> items;

    /**
     * Returns the catalog, building it on demand. The first call, and any call made after the list
     * was emptied, runs initItems before returning. Every other call returns the existing list
     * without rebuilding it.
     */
    public static List<ModInfo> getItems() {
        // The isEmpty test matters as much as the null test: a list a caller has cleared counts as
        // not built, so it is rebuilt in full rather than returned empty. A reference obtained
        // before the rebuild still points at the old, empty list, because initItems assigns a new
        // ArrayList instead of refilling the old one.
        if (items == null || items.isEmpty()) {
            initItems();
        }
        // By this point the field holds a built list, either from an earlier call or from the
        // initItems call just made. The caller receives the live list, so any edits the caller
        // makes land in the shared catalog.
        return items;
    }

    /**
     * Returns the catalog entry whose id equals the given string, or null when there is none. Ids
     * are the UUID strings made in addItem, so a caller normally passes back an id read from an
     * earlier ModInfo. An id saved before an entry's name or info URL changed no longer matches
     * anything and yields null.
     */
    public static ModInfo getItemById(String id) {
        // Null and empty ids return null before getItems is called, so these calls never start
        // building the catalog. Only a non-empty id can cause the first build.
        if (id == null || id.isEmpty()) {
            return null;
        }
        // Linear scan in list order: the cost grows with the number of entries, and the first
        // match wins. Two entries with the same name and info URL would get the same id, and only
        // the earlier of the two could ever be returned here.
        for (ModInfo info : getItems()) {
            // The comparison is exact and case-sensitive. UUID.toString produces lowercase hex
            // digits, so the same id written in uppercase does not match, and neither does one
            // with stray whitespace.
            if (info.getId().equals(id)) {
                return info;
            }
        }
        // Reached when the scan ends without a match. This includes an id that has the correct
        // UUID shape but belongs to no current entry.
        return null;
    }

    /**
     * Builds the whole catalog from scratch and is called only from getItems. Each addItem call
     * appends one entry, so list position follows the order of the calls below. Moving a call
     * moves that entry for everything that reads the list by index, but leaves its id unchanged.
     */
    private static void initItems() {
        // The list must exist before the first addItem call, because addItem appends to this field
        // directly. Assigning a new list here also discards anything left over from an earlier
        // build, so a rebuild does not append a second copy of every entry.
        items = new ArrayList<>();

        // Uses the short form with one image and one download. The short overload wraps the int
        // resource and the download string into one-element arrays. In this method every entry
        // passes 5 as the rating and the same two closing strings, so those values do not
        // distinguish entries; the id depends only on the name and the info URL.
        addItem("Mystica Shaders",
                R.drawable.a49fe6e0_9223_4e98_9215_eaa4425fa7e1,
                5,
                "https://info-a.example/p/204u0n700s1e665w081a0o3s1q00620m.txt",
                "https://files.example/mods/Mystica_Shader_v1.0.1.mcpack",
                "Minecraft",
                "Mods & Addons");

        // Calls the array form directly, with one image id but three download URLs. The two arrays
        // are independent, so their lengths need not match. The downloads are stored in the order
        // written here.
        addItem("Bare Bones & Stuff [v1.12 Drop 1!]",
                new int[]{R.drawable.image_4d9f_f57556a403a4},
                5,
                "https://info-b.example/shader/TXHyBi9mp79NLHpaXwgExnh.txt",
                new String[]{"https://files.example/mods/BBNStuff_1.12_Drop1_Standard.mcpack",
                        "https://files.example/mods/BBNStuff_1.12_Drop1_Block_Mers.mcpack",
                        "https://files.example/mods/Pochi_s_Chaos_Cubed.mcpack"},
                "Minecraft",
                "Mods & Addons");

        // Pairs two downloads with one image. As with every entry, the id comes only from the
        // title and info URL, so adding, removing or reordering download URLs here leaves the id
        // unchanged.
        addItem("Hyper Visuals Pack",
                new int[]{R.drawable.catalog_608c0383_093f_4f59_a58f_60025fb8e698},
                5,
                "https://info-a.example/p/4b1v1y056u5m6d5n006y562o551m1z66.txt",
                new String[]{"https://files.example/mods/Hyper_VV_V1.5_latest.mcpack",
                        "https://files.example/mods/Hyper_Visuals_pack_LITE_.mcpack"},
                "Minecraft",
                "Mods & Addons");

        // The version text inside the title is part of the hashed name. Changing it, for example
        // from v2.0 to a later number, produces a different id, and any id saved earlier for this
        // entry stops resolving through getItemById.
        addItem("Astralex Visuals v2.0 Shader",
                R.drawable.catalog_872a_560beaae21d8,
                5,
                "https://info-a.example/p/1n203h096t411p0v0e5568215t034457.txt",
                "https://files.example/mods/Astralex_Visuals_v2.0.mcpack",
                "Minecraft",
                "Mods & Addons");

        // The parenthesised subtitle is part of the name string, not a separate field. It is
        // hashed into the id and would have to stay character-for-character identical for the id
        // to stay the same.
        addItem("Cinematic Visuals Shader (Vibrant Visuals Pack)",
                R.drawable.catalog_26b97d55_dfdb_4a25_9e1e_74a304f4afd8,
                5,
                "https://info-a.example/p/362f4h5t5q590i560c0w332y044b0q2r.txt",
                "https://files.example/mods/Cinematic_Visuals_V1.2_Latest.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("G-Flow Visuals",
                R.drawable.e5ad2fd4_2589_4227_a476_1059a4494106,
                5,
                "https://info-a.example/p/503q5y09610o050g2r6u0g52006o0l4b.txt",
                "https://files.example/mods/G_Flow_Visuals_3.6.5.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("Ultra Vibrant Visuals Shader",
                R.drawable.catalog_09f1f4ba_7c40_48e8_9d37_fd7de9ffafac,
                5,
                "https://info-a.example/p/4o6l6f3o3e0l0i3u1k1c0u416o4k3p1b.txt",
                "https://files.example/mods/UltraVibrant_for_VV_V1.2.mcpack",
                "Minecraft",
                "Mods & Addons");

        // Uses the three-download array form again. The vertical bar in the title is ordinary text
        // to this code and is hashed into the id like any other character.
        addItem("Revolution Vibrant Visuals | Static Light",
                new int[]{R.drawable.image_9cfc_9f96f8318f57},
                5,
                "https://info-b.example/shader/arcyuJqYA9P3kBp8wL6qCq.txt",
                new String[]{"https://files.example/mods/Revolution_VV_Renewed_Realistic.mcpack",
                        "https://files.example/mods/Revolution_VV_Vanilla.mcpack",
                        "https://files.example/mods/Revolution_VV_Low.mcpack"},
                "Minecraft",
                "Mods & Addons");

        addItem("ZenXveda Shaders",
                R.drawable.d322a62a_3b5a_4087_8f1c_b2dc52bd3301,
                5,
                "https://info-a.example/p/3y6f406y1h2i2a1l1y3s0v0h6y016k3w.txt",
                "https://files.example/mods/ZenXveda_Shaders_v_1.9.4.mcpack",
                "Minecraft",
                "Mods & Addons");

        // Info URLs across the catalog come from two hosts with two path shapes. This code does
        // not parse or check them; it only stores each one and mixes the exact string into the id.
        // A change of host, path or even one trailing character therefore gives the entry a new
        // id.
        addItem("Infinity Visuals (Vibrant Visuals Pack)",
                R.drawable.image_648eeda252ac,
                5,
                "https://info-a.example/p/r3rfahkmhpir1zrr23fp8md3e.txt",
                "https://files.example/mods/Infinity_Visuals_V1.2.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("BSLB Dreamy Visuals",
                R.drawable.catalog_0a0e84e0_1d4c_47b4_8633_98d71fcac3cb,
                5,
                "https://info-a.example/p/541a6j5u3d4t6k6s1c1r4m6r4e0t0l04.txt",
                "https://files.example/mods/BSLB_Dreamy_Visuals_v1.0.4.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("Vibrant Legacy Rewrite",
                R.drawable.catalog_5f6ef530_940a_4c28_841d_33e19059ae96,
                5,
                "https://info-a.example/p/4854551u5638122w41654v510h70200e.txt",
                "https://files.example/mods/Vibrant_Legacy_Rewrite_0.5.5.mcpack",
                "Minecraft",
                "Mods & Addons");

        // This title and a later one share the same parenthesised tag. They are still different
        // strings with different info URLs, so they get separate ids, and nothing here groups
        // entries by any part of their titles.
        addItem("Dynamic Shader (Zephyr)",
                R.drawable.c008e6f6_dee8_47be_aa52_791f3bc3ade1,
                5,
                "https://info-a.example/p/045l0b2o48391t3l1w4y6f4z4s1k4c6k.txt",
                "https://files.example/mods/dynamic_shader_1.14.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("Xiao Reimagined Shader",
                R.drawable.image_df2_b723_e88760f904fb,
                5,
                "https://info-b.example/shader/A8ghRpdqnrv4Cj5kgfVh8nY.txt",
                "https://files.example/mods/Xiao_Reimagined_Visuals_v1.1.0.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("Luminous Dreams Shader v1.1.1",
                R.drawable.image_6ec6118c9dba,
                5,
                "https://info-a.example/p/703q0e553m1n2i5g3r5i312i6g4r121l.txt",
                "https://files.example/mods/Luminous_Dreams_v1.1.1.mcpack",
                "Minecraft",
                "Mods & Addons");

        // Uses the second info-URL shape. Entries using either host are built by the same call
        // path and are indistinguishable in the list apart from their field values.
        addItem("RG Shader v3.9 Render Dragon Support",
                R.drawable.image_9cd9b_2aa536,
                5,
                "https://info-b.example/shader/omGvSr7ucX95ROdIF5reWx.txt",
                "https://files.example/mods/RG_SHADER_v.3.9.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("Unbound Visuals Shader",
                R.drawable.image_09364416_s52xk,
                5,
                "https://info-a.example/p/5r53545v0947056d1c3h5x0w381l0v2j.txt",
                "https://files.example/mods/Unbound_Visuals_v2.3.2.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("Kinetix Visuals Shader",
                R.drawable.catalog_5a39949b_926a_4089_bb49_de4764c163b1,
                5,
                "https://info-a.example/p/0l5g1y37723o196r3r5o170r3x4n0e54.txt",
                "https://files.example/mods/Kinetix_VV_V1.0.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("Luma Shade (Vibrant Visuals Pack)",
                R.drawable.image_387_ewdgo0178yj,
                5,
                "https://info-b.example/shader/J62wb8vnAvnWSQNSRqk2BYVZ.txt",
                "https://files.example/mods/LumaShade_v2.8.0.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("Lumina Visuals",
                R.drawable.catalog_5e5fb86d_a44d_4ed6_8889_8c1c8f5eaf56,
                5,
                "https://info-a.example/p/654t584j4y552x454v5p1m1i03203030.txt",
                "https://files.example/mods/Lumina_Visuals_v2.4.1.mcpack",
                "Minecraft",
                "Mods & Addons");

        // Another two-download array entry. The id input is the title, a newline, then the info
        // URL, so this entry's id is the name-based UUID of the UTF-8 bytes of that joined string.
        addItem("Newb X Trailer | Compatible with Version 26.60+",
                new int[]{R.drawable.catalog_09da4331_ba7a_4187_ae70_063529313fff},
                5,
                "https://info-a.example/p/736u1g534n4z5f2u0m3z461m2w5k1p13.txt",
                new String[]{"https://files.example/mods/Newb_X_Trailer_Multi_v26.60.mcpack",
                        "https://files.example/mods/Newb_X_Trailer_Multi_LITE_v26.60.mcpack"},
                "Minecraft",
                "Mods & Addons");

        addItem("Sypher Vibrant Visuals Pack",
                R.drawable.catalog_1760868338122_9_du23auaccu,
                5,
                "https://info-a.example/p/6y6a0u1v071u0w1y3h1v0q0o6n456m1j.txt",
                "https://files.example/mods/Sypher_VV_Latest.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("Enhanced Vibrant Visuals | Official",
                R.drawable.catalog_8a7c1d0c_1546_4e8f_af09_7a2bd183f377,
                5,
                "https://info-a.example/p/1m2e4n1d3m1c0b0p16535x6h1b315q3m.txt",
                "https://files.example/mods/Enhanced_Vibrant_Visuals_v1.9.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("Dusk Dawn Shade",
                R.drawable.ad8ac9c0_271d_4d9a_b571_e4e2d201da43,
                5,
                "https://info-a.example/p/1b3l154y3h614c6g3j5t6t6s1y1o4y2v.txt",
                "https://files.example/mods/Dusk_Dawn_Shade_1.9.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("Fancy Visuals Shader",
                R.drawable.fd296c52_46d4_40c7_90e7_812f0b6d6855,
                5,
                "https://info-a.example/p/2j4k59513w6n086j5g495d6p1p1n6l1w.txt",
                "https://files.example/mods/Fancy_Visuals.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("Newb X CraftEdge",
                R.drawable.image_bad8_ee89729bec3a,
                5,
                "https://info-a.example/p/bw20lptl4s6ma61r8rvqvfa1jp.txt",
                "https://files.example/mods/Newb_X_CraftEdge_v1.0.1.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("Mike Visuals Realistic Shader",
                R.drawable.catalog_69fd6e72_6dab_491c_8d91_4318c91cb133,
                5,
                "https://info-a.example/p/4o37616p4t295w0v1i5k144i4w3w380h.txt",
                "https://files.example/mods/Mike_Visuals.mcpack",
                "Minecraft",
                "Mods & Addons");

        // A plus sign and spaces in the title need no escaping in a Java string literal. They pass
        // into ModInfo and into the id hash exactly as written.
        addItem("Immersive Rain + Snow",
                R.drawable.image_710541735_jbku2u,
                5,
                "https://info-a.example/p/0p2a2m5t36460828544j4i182t3g0v63.txt",
                "https://files.example/mods/Immersive_Rain_Snow_v1.9.1.mcpack",
                "Minecraft",
                "Mods & Addons");

        // Builds a two-download entry with explicit arrays. Passing one-element arrays to this
        // overload, as the short form does, gives exactly the same result as calling the short
        // overload.
        addItem("Newb X Dragon Shader | Compatible with Minecraft v26.44",
                new int[]{R.drawable.catalog_9d088af4_9865_4627_85b4_d6599ea04c0b},
                5,
                "https://info-a.example/p/403v3m0228094a433r0l1c3p3t0u5p1l.txt",
                new String[]{"https://files.example/mods/Newb_X_Dragon_REIMAGINED_-_Merged.mcpack",
                        "https://files.example/mods/Newb_X_Dragon_LITE_-_Merged.mcpack"},
                "Minecraft",
                "Mods & Addons");

        addItem("Summerset Visuals",
                R.drawable.image__4f9ef956cfe0,
                5,
                "https://info-a.example/p/7brdz1nr02ndb6suwzi01pg.txt",
                "https://files.example/mods/Summerset_Visuals_v1.4.0.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("Velmora Visuals Shader",
                R.drawable.image_4554b6a1_af,
                5,
                "https://info-b.example/shader/Yzn158VUJraidPAMNH0K3P1.txt",
                "https://files.example/mods/Velmora_Visuals_v1.3.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("NovaFX Visuals",
                R.drawable.image_11038918_uwl8,
                5,
                "https://info-b.example/shader/74uAaRWUZMUXmDJ8KFPwZV.txt",
                "https://files.example/mods/NovaFX_Visuals_v3.4.0.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("SmooTea Shader | Low End Shader",
                R.drawable.image_bdc5_2373c663f90d,
                5,
                "https://info-b.example/shader/8AxMDjCnp9qdC5URT37aLwM.txt",
                "https://files.example/mods/afst-4.0-android.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("Luvid Visuals Shader",
                R.drawable.image_8304_ac48eb105ab1,
                5,
                "https://info-b.example/shader/j707JnUfFWE6B637gY28XHA.txt",
                "https://files.example/mods/Luvid_Visuals_v1.8.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("Genshin Shader (Zephyr)",
                R.drawable.image_953f_a0fd082017d4,
                5,
                "https://info-a.example/p/gzel42gjm283a6gnq33jlq40uao.txt",
                "https://files.example/mods/genshin_shader_zephyr_v1.8.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("Cinematic Fog Addon",
                R.drawable.image_e0056f0d3b89,
                5,
                "https://info-a.example/p/uveziknxbxdu6mizt9ib2d.txt",
                "https://files.example/mods/Cinematic_Fog_v1.3.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("BSLB Shaders Bedrock - Classic",
                R.drawable.image_ef_4919_82,
                5,
                "https://info-b.example/shader/pkd0WaESRFWcDA719vwBxPi.txt",
                "https://files.example/mods/Vibrant_BSLB_Visuals_v2.4.0.mcpack",
                "Minecraft",
                "Mods & Addons");

        // The colon in this title is plain text. The only separator this code adds is the newline
        // placed between name and info URL when the id is formed.
        addItem("Lumen: Visual",
                R.drawable.image_99b_9a29c29aa0f1ee88,
                5,
                "https://info-b.example/shader/344TU9VbmNUjRAGUYPchLVC.txt",
                "https://files.example/mods/LumenVisual_v1.6.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("Full Bright Voxen",
                R.drawable.image_49e1aae8b96c,
                5,
                "https://info-a.example/p/1lfy9zwwh399fdwvctdl889.txt",
                "https://files.example/mods/Full_Bright_Voxen.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("Lumenix Shader v2.4",
                R.drawable.image_c61_e43efd962bbc,
                5,
                "https://info-b.example/shader/B7zGp30dHPNnH7tdVEgrEVh.txt",
                "https://files.example/mods/Lumenix_Shader_v2.4.mcpack",
                "Minecraft",
                "Mods & Addons");

        // This title and two later titles differ only in letter case and suffix. They are distinct
        // strings with distinct info URLs, so each gets its own id; nothing here merges entries
        // whose names look alike.
        addItem("Solar Shaders",
                R.drawable.image_9cc791ce_634843fb,
                5,
                "https://info-b.example/shader/S2K5XhnGWSfiwnq2hiMUYNB.txt",
                "https://files.example/mods/Solar_Shaders_v1.5.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("Definitive Vibrant Visuals | Static Light Update",
                R.drawable.image_9de9273_a1632cdf9,
                5,
                "https://info-b.example/shader/zzY9XwVNy5cw50dt4ed5wyA.txt",
                "https://files.example/mods/Definitive_Vibrant_Visuals_-_Low.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("Newb X Dawn Shader | Compatible With Minecraft v26.10",
                R.drawable.image_9627_2a3125bfa8a0,
                5,
                "https://info-b.example/shader/G8W5kx1m7WVpct2n5kWJMBN.txt",
                "https://files.example/mods/Newb_X_Dawn_LITE_-_Android.mcpack",
                "Minecraft",
                "Mods & Addons");

        // This info URL path is longer than most in the catalog. No length is enforced; the whole
        // string is stored and hashed whatever its length.
        addItem("Vanilla Reforged (Vibrant Visuals Pack)",
                R.drawable.image_vavidnal_456454565_o,
                5,
                "https://info-b.example/shader/5Mwj1cpMZP0L830jXCGC2z35EeRNfM.txt",
                "https://files.example/mods/Vanilla_Reforged_V1.3.5.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("Lancers Vibrant Visuals Pack | Low and High End",
                R.drawable.image_444554775_sh,
                5,
                "https://info-b.example/shader/03Z3eUkCCJTBruQvEY62X8Tn5.txt",
                "https://files.example/mods/lvvp-v3.3.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("Outline Visuals Shader",
                R.drawable.image_23379_vhn4r9khxh,
                5,
                "https://info-b.example/shader/WCLRbdeyRK5MkRbmuBT3MXGe.txt",
                "https://files.example/mods/Outline-Visuals-High.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("Ultramarine Overhaul NEW UPDATE!",
                R.drawable.image_v20240920203350_63,
                5,
                "https://info-b.example/shader/MJSzxSm9ZV2KpYUlfQO9OuK.txt",
                "https://files.example/mods/Ultramarine_Overhaul_v251226.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("Vibrant Legacy (Vibrant Visuals/Deferred)",
                R.drawable.image_665297_jdcuss9,
                5,
                "https://info-b.example/shader/jnPARKKdubE7mFZa4cRap2.txt",
                "https://files.example/mods/Vibrant_Legacy_V6.2.mcpack",
                "Minecraft",
                "Mods & Addons");

        // Download strings are not checked for a file extension. This entry points at an .mcaddon
        // file while most entries point at .mcpack files, and both are stored the same way.
        addItem("Simplicity Shader (Vibrant Visuals)",
                R.drawable.image_20250809013721_1,
                5,
                "https://info-b.example/shader/6iMEvVWm9rhmRP7zyDmXG4dE.txt",
                "https://files.example/mods/v0.9.9-beta_Simplicity.mcaddon",
                "Minecraft",
                "Mods & Addons");

        addItem("AziFy Revive Shader | AFR",
                R.drawable.image_20240125172051_15,
                5,
                "https://info-b.example/shader/fYNXDQjD4eAr4fKmVjtHnji.txt",
                "https://files.example/mods/afr-3.3.0-merged.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("Dreamy Vibrant Visuals | Deferred Pack",
                R.drawable.image_1756738115209,
                5,
                "https://info-b.example/shader/KnY7dFxcpGY1pzgC7JT7HMb94.txt",
                "https://files.example/mods/Dreamy_Vibrant_Visual_Pack_-_Low.mcpack",
                "Minecraft",
                "Mods & Addons");

        // The title carries dotted version numbers. They are never parsed or compared as versions;
        // they are only characters in the name and in the id input.
        addItem("Newb Complementary Shader V1.4 (1.21.80.25+)",
                R.drawable.shad_45129987_2_1,
                5,
                "https://info-b.example/shader/MkXWjlEP3st51A9f7qxR5.txt",
                "https://files.example/mods/Newb_Complementary_Update_v_1_4__1_21_80_25.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("Lunac Shaders 2.4 [Vibrant Visuals]",
                R.drawable.image_20250310233345_48,
                5,
                "https://info-b.example/shader/7Mw5BRVzi35PVnhC29Lxzbhy.txt",
                "https://files.example/mods/Lunac_Shaders_2_4_Vibrant_Visuals.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("Odyssey Deferred v1.7 (Vibrant Visuals)",
                R.drawable.image_20250809015626_14,
                5,
                "https://info-b.example/shader/U1UxvaEtUfDxm2y52ijYgMEz.txt",
                "https://files.example/mods/Odyssey_Deferred_v1.7_Beta.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("Prizma Visuals (Vibrant Visuals Pack Deferred)",
                R.drawable.image_20231229222242_53,
                5,
                "https://info-b.example/shader/BBVMyY91Uef3qYqnurXaFZAP.txt",
                "https://files.example/mods/PrizmaVisuals-1.3.10.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("Agni Shader | Vibrant Visuals!",
                R.drawable.image_20250809025041_46,
                5,
                "https://info-b.example/shader/x4PuxdN8i2VneFVUCz4iBXBf.txt",
                "https://files.example/mods/Agni_Shaders_HD_1.7.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("LazShaders (Vibrant Visuals Shaders) 1.21.90+",
                R.drawable.image_20250809024110_40,
                5,
                "https://info-b.example/shader/kKu0BE5AHrHHca4kcURn6ZAe.txt",
                "https://files.example/mods/LazShaders_v_1.5.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("Newb x Unwind V5",
                R.drawable.image_20250425210508_1,
                5,
                "https://info-b.example/shader/Rr1jUPBqidsRlwJDii7Gs.txt",
                "https://files.example/mods/Newb-Unwind-5.0-Android.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("AziFy Natural Shader v3.0 | 1.21.51+",
                R.drawable.shad_20250109141634_1,
                5,
                "https://info-b.example/shader/1FoOZkYh7IJvfaeGZXbtI.txt",
                "https://files.example/mods/AziFyNatural_v_3.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("Better Vibrant Visuals",
                R.drawable.image_20250809130443_55,
                5,
                "https://info-b.example/shader/FtYTQmHj5R7B2mCYwzuq6RnD.txt",
                "https://files.example/mods/Better_Vibrant_Visuals_-_Low.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("AtNet Shader \u2013 Semi RTX Fog Shader",
                R.drawable.image_20247777113852_19,
                5,
                "https://info-b.example/shader/5D5qRGyQHBBJnNDPhI2XpDt.txt",
                "https://files.example/mods/AtNet_shader_v_1_0.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("Vibrant Visuals Extreme Shader",
                R.drawable.image_20250809020836_23,
                5,
                "https://info-b.example/shader/YkKHE6zfxArRY20i3Bx9xchc.txt",
                "https://files.example/mods/Vibrant_Visuals_Extreme_v2.4.6.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("MLYX Shader",
                R.drawable.image_2025031111322275,
                5,
                "https://info-b.example/shader/GonjhPdiJ37xeelfwPS72wmR.txt",
                "https://files.example/mods/MLYX_Shader_MCPE_v_Android_1_21.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("Stellar Graphics Pack V2!",
                R.drawable.image_20240920181704_61,
                5,
                "https://info-b.example/shader/E0dmrpoocKpObPWITWRW69t.txt",
                "https://files.example/mods/stellar_graphics_v2_02.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("SoftShadows for Vibrant Visuals",
                R.drawable.image_20250809144155_73,
                5,
                "https://info-b.example/shader/JxPKYAkbtcndfYGYxgZwDicf.txt",
                "https://files.example/mods/SoftShadow_vibrant_visual.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("Ultramarine Nightfall v3.1",
                R.drawable.image_20250219151157_xc,
                5,
                "https://info-b.example/shader/CTmgPQAz6P0cZgBjBfWglRdil.txt",
                "https://files.example/mods/ultramarine_nightfall.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("NewB x SBN V2 Shader",
                R.drawable.image_20250218215259_1,
                5,
                "https://info-b.example/shader/cl4OtAA02JI9YsyZysbx4opSv.txt",
                "https://files.example/mods/NewB_x_SBN_v_2_0.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("Newb X Stars Shader Patch | RenderDragon (1.21.62+)",
                R.drawable.image_20250310213826_sh1,
                5,
                "https://info-b.example/shader/hxxvNzSozeoWQzNgBEJSEZ9K.txt",
                "https://files.example/mods/Newb_X_Stars_Comp_Patch_1_21_62_.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("AziFy Truly Default Shader OPTIMIZED v4.403",
                R.drawable.image_20250219142929_14,
                5,
                "https://info-b.example/shader/t9Wfhd6JmuAUo7cxdSSyT2.txt",
                "https://files.example/mods/AF_TrulyDefault_merged_v4.403.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("Stellar Graphics Reimagined",
                R.drawable.image_20240305234427_13,
                5,
                "https://info-b.example/shader/0ZBztAaHgjc0ZbsZ.txt",
                "https://files.example/mods/stellar_graphic_re_shader_v_1_1.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("Newb Firelight Shader",
                R.drawable.image_20240825220809_8,
                5,
                "https://info-b.example/shader/KUyGOJXONTwb2jKOtDZ4eKaFki6.txt",
                "https://files.example/mods/newb_firelight_v_1_8_android.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("Galaxy Shader v1.21.20+ RenderDragon",
                R.drawable.image_20240412231710_52,
                5,
                "https://info-b.example/shader/Fco1Xlp3ASLKnObS.txt",
                "https://files.example/mods/Galaxy_Shader_RD_latest.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("Newb x Memories Shader Build 6.0",
                R.drawable.image_20241204093334_1,
                5,
                "https://info-b.example/shader/YJQq0EBnfnA9eWTwCfkK5Xn6w.txt",
                "https://files.example/mods/nxm_v6_0_android.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("Ale Pack Final Version | Support RenderDragon",
                R.drawable.image_20231229212827_1,
                5,
                "https://info-b.example/shader/6k3LzeUQs1XZJsyfl3hlyBh.txt",
                "https://files.example/mods/ale_pack_day_shader.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("Celestial Graphics Shader V1.0.4",
                R.drawable.image_shader_202907171_celes,
                5,
                "https://info-b.example/shader/Bin5UKPfhRnUChLuAitFqqn7cLA.txt",
                "https://files.example/mods/Celestial_Graphics_v1_0_4_Movement_Plants.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("Sunrise Graphics Shader",
                R.drawable.image_sunrise_2441546_5da,
                5,
                "https://info-b.example/shader/Lz53oJ84XjiJzCEFHpvPfpUyb.txt",
                "https://files.example/mods/SunriseGraphics_shader.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("Ale Shader Renewed | RenderDragon",
                R.drawable.image_20240522195356_1,
                5,
                "https://info-b.example/shader/f0itWItHx8eF24mmlMmrtT8b.txt",
                "https://files.example/mods/AleShader_Renewed_RenderDragon.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("Universal Pack Renewed",
                R.drawable.image_20231230140125_211,
                5,
                "https://info-b.example/shader/yGblZCJe80Uc6j2sE3vmV.txt",
                "https://files.example/mods/Universal_Pack_Mode_Day_Renewed_V.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("NEWB X NOVA Shader",
                R.drawable.image_20240825223106_18,
                5,
                "https://info-b.example/shader/bWK9Q8US2t0gHxhOQNO28vdpOW4.txt",
                "https://files.example/mods/NEWB_X_NOVA_android_v1_21_20.mcpack",
                "Minecraft",
                "Mods & Addons");

        // Differs from an earlier title only in case and suffix. String.equals and the UTF-8 bytes
        // both treat letter case as significant, so the two ids differ even if the rest of the
        // text were equal.
        addItem("SOLAR SHADERS v 7",
                R.drawable.image_20240629224058_38,
                5,
                "https://info-b.example/shader/iGvZfFxseiepnnWIPrzEQHplk.txt",
                "https://files.example/mods/Solar_Shaders_V7.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("Newb X Ale Renewed Fixed |(Compatible With 1.21.80.25+)",
                R.drawable.image_20240629222245_26,
                5,
                "https://info-b.example/shader/ic56g3HxLm8kGnqQWxODF6L4Y.txt",
                "https://files.example/mods/Newb_X_Ale_renew_android_1_21_80.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("X-Ray Pro",
                R.drawable.image_20240629220138_2,
                5,
                "https://info-b.example/shader/CtCbCCFqTmgnDwCkZvNz5qw.txt",
                "https://files.example/mods/X_Ray_Pro_latest.mcpack",
                "Minecraft",
                "Mods & Addons");

        // Uses the first host shape even though the entries around it mostly use the second. Which
        // host an entry uses has no link to its position in the list.
        addItem("Realismo Graphics v1.2 RenderDragon",
                R.drawable.image_20240629214733_1,
                5,
                "https://info-a.example/p/juprazx04xsnl0a7fs2x1tz.txt",
                "https://files.example/mods/Realismo_Graphics_v1_2__Vibrant.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("Solitude Shader v0.4",
                R.drawable.image_20240507233908_1,
                5,
                "https://info-b.example/shader/1rCl6fi3i4jKM5ub.txt",
                "https://files.example/mods/Solitude_Shader_v0_4.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("SOLAR SHADERS MCPE",
                R.drawable.image_20240305232021_7,
                5,
                "https://info-b.example/shader/v9U1FyDG1or02PJjd80sN3.txt",
                "https://files.example/mods/Solar_Shaders_V_1.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("Climax Graphics [Deferred Rendering]",
                R.drawable.image_20231229230909_134,
                5,
                "https://info-b.example/shader/qOkwhk52BEj5yt33vadZCnxS.txt",
                "https://files.example/mods/Climax_Graphics_v_0_8.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("Ale Shader Renderdragon Return",
                R.drawable.image_20240130182452_11,
                5,
                "https://info-b.example/shader/D47l35rsl5TWxB6W8TeO.txt",
                "https://files.example/mods/Ale_Shader_Renderdragon_V1_0.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("Vanilla PBR Shader V2.12",
                R.drawable.image_20231116231100_68,
                5,
                "https://info-b.example/shader/OVBwy0qEC41Wl2J8ZGhFJ.txt",
                "https://files.example/mods/Vanilla_PBR_Lite_v2_12.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("Moonlight Graphics Shader | Support RenderDragon",
                R.drawable.image_20240125170028_6,
                5,
                "https://info-b.example/shader/6DmpEOZQ5vXxTe40CSIaof.txt",
                "https://files.example/mods/Moonlight_Graphics_V1_1_MovementPlants.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("Newb X Legacy Shader",
                R.drawable.image_20240209143902_1,
                5,
                "https://info-b.example/shader/u18REqnQn9jUKocyAfZsm.txt",
                "https://files.example/mods/Newb-X-Legacy-Shader-latest.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("Eternal Shaders RTX UHD (Render-Dragon)",
                R.drawable.image_20231115152306_29,
                5,
                "https://info-b.example/shader/7vICg3TVwjRAizfuEWx3Y.txt",
                "https://files.example/mods/Eternal_Shaders_UHD.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("YSSBE Shader Cinematic for RenderDragon",
                R.drawable.image_20231116224428_40,
                5,
                "https://info-a.example/p/fhr0575ufcuc91e8kznyao.txt",
                "https://files.example/mods/YSS_RD_1_9_2.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("OG Graphic Pack 2.1 (Render Dragon FPS Friendly)",
                R.drawable.image_20231230135305_190,
                5,
                "https://info-b.example/shader/IBqhUepYQlMF3Gcx9WCDk.txt",
                "https://files.example/mods/OG_Graphic_Pack__v2_1.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("Skye Graphics Shader V4.1 (RenderDragon)",
                R.drawable.image_20231116225052_48,
                5,
                "https://info-a.example/p/hzgbs2phl0m5bdwv4rqjbj5.txt",
                "https://files.example/mods/skye_graphics_v41.mcaddon",
                "Minecraft",
                "Mods & Addons");

        addItem("Fog Remover Shader for RenderDragon",
                R.drawable.image_20231116231450_74,
                5,
                "https://info-a.example/p/bezgb20rz3poszf8m4hi5y.txt",
                "https://files.example/mods/RenderDragon_Fog_Remover_v_3.1.0.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("Nitro Shader RenderDragon Support",
                R.drawable.image_20231116225139_49,
                5,
                "https://info-b.example/shader/jupIZP6nzJa53AoF61X92.txt",
                "https://files.example/mods/Nitro-Shader-latest.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("Bun Shader",
                R.drawable.image_20240110210205_55,
                5,
                "https://info-b.example/shader/zXO4OGzOcClAmAKbCtumrZM4Y.txt",
                "https://files.example/mods/Bun-Shader-MCPE-Standard-version.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("F.O.G RTX Shader",
                R.drawable.image_20231230150501_225,
                5,
                "https://info-b.example/shader/cJPYHqyUPFqLxtvMHPsud.txt",
                "https://files.example/mods/F_O_G_Shader_rd_v1_5_5.mcpack",
                "Minecraft",
                "Mods & Addons");

        // Another .mcaddon download in an entry built with the short form. It ends up as a
        // one-element download array exactly like the .mcpack entries.
        addItem("Mosaic RTX v2.8 ( Texture Pack + Ray Tracing )",
                R.drawable.image_20231116230452_66,
                5,
                "https://info-b.example/shader/hnUjaQJjJl1O1FFDo78oM.txt",
                "https://files.example/mods/mosaic_rtx_v_2_8.mcaddon",
                "Minecraft",
                "Mods & Addons");

        addItem("RealisCraft BE Deferred Rendering Shader",
                R.drawable.image_20231229230029_118,
                5,
                "https://info-b.example/shader/LY8C1iM3nCwokr3yWFoDH.txt",
                "https://files.example/mods/RealisCraft-BE-Pack-DFR_latest.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("Harmony Voxel Deferred Shader",
                R.drawable.image_20231229223335_70,
                5,
                "https://info-b.example/shader/wpzHqjomTP6LavLm0jpFG.txt",
                "https://files.example/mods/Harmony_Voxel_Deferred_Shader_v_latest.mcaddon",
                "Minecraft",
                "Mods & Addons");

        addItem("Deferred Lighting Shader",
                R.drawable.image_20231229215207_36,
                5,
                "https://info-b.example/shader/XQCOoZEyDoDI5LK6rUjum.txt",
                "https://files.example/mods/Deferred-Lighting-Shader-v_latest.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("BSFBE Shader Render Dragon for Bedrock Edition",
                R.drawable.image_20231107155128_18,
                5,
                "https://info-b.example/shader/uvgC4j0UvpGeM53TiP6vv.txt",
                "https://files.example/mods/BSFBE-Shader-MCPE-128x-1_20.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("AziFy EnDefault Shader",
                R.drawable.image_20231115152345_30,
                5,
                "https://info-b.example/shader/j7FKETlbGOnuc2UKOb4cQ.txt",
                "https://files.example/mods/AziFy_EnDefault_v1_0.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("Newb-SL Shader 1.20! RenderDragon edition",
                R.drawable.image_20231116232132_85,
                5,
                "https://info-b.example/shader/1ASROxy3bCeyMkl7XoMuk.txt",
                "https://files.example/mods/Newb-SL_RDD_latest_Edition.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("[Voltzer Colorfull and Aesthetic",
                R.drawable.image_20231116232026_84,
                5,
                "https://info-a.example/p/awoj9omvvlgzf9cnoti4i9.txt",
                "https://files.example/mods/Voltz-shader-Colorfull.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("DGR Shader Official Edition Faithful Shaders for Render Dragon",
                R.drawable.image_20231229214707_35,
                5,
                "https://info-b.example/shader/AWMkFALvKrYBUCUXjC3IQ.txt",
                "https://files.example/mods/DGR_faithful_shader_latest.mcaddon",
                "Minecraft",
                "Mods & Addons");

        addItem("RealSource REALISTIC RTX Pack",
                R.drawable.image_20231116231817_80,
                5,
                "https://info-b.example/shader/lf1xydQWWy8JhGdX8tfm8.txt",
                "https://files.example/mods/RealSource_Realistic_v_3_0_mb_low.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("Torch RTX v1.1 [ NEW UPDATE! ]",
                R.drawable.image_20231116231549_76,
                5,
                "https://info-b.example/shader/KMCFnWA5iTKSS6HApVuvi.txt",
                "https://files.example/mods/Torchrtx_shader.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("R-Drag Shaders v3 [All Platforms]",
                R.drawable.image_20231116231410_73,
                5,
                "https://info-b.example/shader/RgS2xmAeJMwaTnN2GeGeg.txt",
                "https://files.example/mods/RDragShadersV3.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("Simple Shaders PE More Minimalistic",
                R.drawable.image_20231116225604_54,
                5,
                "https://info-b.example/shader/MmZX3PolLqb9zEBx8SFc6.txt",
                "https://files.example/mods/Simple_shader_PE_latest.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("BNS Shader (RenderDragon)",
                R.drawable.image_20231116224916_46,
                5,
                "https://info-a.example/p/j4wp8wejuliy7626h6kfneg0urwt.txt",
                "https://files.example/mods/BNS_Shader_Alpha.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("IRIS Optic Shader Supports Render Dragon Engine",
                R.drawable.image_20231116224759_44,
                5,
                "https://info-b.example/shader/fQ5KEj0vp7HlifnP8xbR3.txt",
                "https://files.example/mods/IRIS-Optic-Shader_latest.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("Z Replica Graphic Shader RenderDragon Support",
                R.drawable.image_20231230131600_177,
                5,
                "https://info-b.example/shader/6oHWIBR7Q3SMx4XNbNDNG.txt",
                "https://files.example/mods/ZReplicaV2_mcpe.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("Gamma Brightness (Night Vision Texture Pack)",
                R.drawable.image_20231115152948_39,
                5,
                "https://info-a.example/p/6lig0o4ipcx9h4m4wter.txt",
                "https://files.example/mods/Gamma_v1_0_1.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("Reflective Vanilla Shader",
                R.drawable.image_20231115152734_36,
                5,
                "https://info-b.example/shader/UxkQbGhjhWL6c8Kyv9PLk.txt",
                "https://files.example/mods/reflective_vanilla_rd_base-v2_0.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("SFRD Shader Clear Water for RenderDragon",
                R.drawable.image_20231115152700_35,
                5,
                "https://info-a.example/p/24tbkz66qogsc13sf07qdha4pzu.txt",
                "https://files.example/mods/SFRD_Shader_v1_2.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("HyRD Enhanced Graphics Shader v3.0",
                R.drawable.image_20231115152555_33,
                5,
                "https://info-b.example/shader/QTPPqrcQvAsr4zkKQoZTQ.txt",
                "https://files.example/mods/HyRD_EG_shader_v3.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("HD Vanilla Shaders FPS Friendly for RenderDragon",
                R.drawable.image_20231115152434_31,
                5,
                "https://info-b.example/shader/LUg6LkI3U2rPbQmX2k41O.txt",
                "https://files.example/mods/HD-Vanilla-Shaders-MCPE-1_19.mcaddon",
                "Minecraft",
                "Mods & Addons");

        addItem("Peacock Shader Aesthetic Shaders",
                R.drawable.image_20231107160128_28,
                5,
                "https://info-b.example/shader/HbQCZiZBqWJ0krspUtfmu.txt",
                "https://files.example/mods/Peacock-Shader-MCPE-1_19.mcaddon",
                "Minecraft",
                "Mods & Addons");

        // The info URL differs from its neighbours only in the host and path text. The id still
        // depends on that whole string, so moving this entry's info file to another location would
        // change its id.
        addItem("Beautiful Cubemaps Pack Support RenderDragon",
                R.drawable.image_20231107155902_27,
                5,
                "https://info-a.example/p/thilqdy0sbwcvnpebw3esnj4opa.txt",
                "https://files.example/mods/Beautiful-Cubemaps-Pack-MCPE-1_19.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("Omega Fancy Shaders SEUS Shader",
                R.drawable.image_20231107155731_25,
                5,
                "https://info-b.example/shader/kaZgeKvXcf0rEm2sm91cF.txt",
                "https://files.example/mods/OMEGA_latest_SHADERS.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("Clever Shader RenderDragon 1.19.60+",
                R.drawable.image_20231107155646_24,
                5,
                "https://info-a.example/p/0l8xvohmon2hel69rpnq7jl0pxnq.txt",
                "https://files.example/mods/CleverShader_M_v1_7.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("Fancy Shader for Low-End Devices",
                R.drawable.image_20231107155457_22,
                5,
                "https://info-b.example/shader/qYsQ375GS47ZY9Tmn6mb0.txt",
                "https://files.example/mods/Fancy1_9HD_Low_End.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("Sharp Shader Low-End Devices",
                R.drawable.image_20231107155415_21,
                5,
                "https://info-b.example/shader/5VURKQkOlx85mjeXDLXFo.txt",
                "https://files.example/mods/Sharp-Shader-MCPE-1_19.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("FCPE Shader Support Render Dragon",
                R.drawable.image_20231107155222_19,
                5,
                "https://info-a.example/p/evgswsr4lg541xleg2un.txt",
                "https://files.example/mods/FCPE_Shader_Render_dragon.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("NRRDS Shader Support Render Dragon",
                R.drawable.image_20231229214442_34,
                5,
                "https://info-b.example/shader/34SfJJYCamzadl0fLLkO4.txt",
                "https://files.example/mods/NRRDS_Shader_latest.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("Chill Voxel Shader V2.2 for RenderDragon",
                R.drawable.image_20231107155001_16,
                5,
                "https://info-b.example/shader/apFecVlvWJrgiKWg9vYmL.txt",
                "https://files.example/mods/Chill_Voxel_V2_2.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("Continuum Shader Support Render Dragon",
                R.drawable.image_20231107154616_12,
                5,
                "https://info-b.example/shader/YylWHUHWphsIVWzpnRrWo.txt",
                "https://files.example/mods/Continuum-Shader-PE.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("Colorful Shader Realistic Shader for Render Dragon",
                R.drawable.image_20231107154339_9,
                5,
                "https://info-b.example/shader/bUTM06kIop7dsoCMebrKp.txt",
                "https://files.example/mods/Colorful-Shader-MCPE-1_19.mcpack",
                "Minecraft",
                "Mods & Addons");

        addItem("DSL Shader Support Render Dragon",
                R.drawable.image_20231107154250_8,
                5,
                "https://info-b.example/shader/H3r4af3P011F8FbqRKnoj.txt",
                "https://files.example/mods/DSL-Shader-MCPE-1_19.mcpack",
                "Minecraft",
                "Mods & Addons");

        // Last call, so this entry is the final element of the list returned by getItems. Entries
        // appended after it would land at the end without changing any existing id or any earlier
        // position.
        addItem("Yummy Sheep Shader",
                R.drawable.image_20231107154140_6,
                5,
                "https://info-b.example/shader/H2cNT8nNG2eI1f0f4fSEl.txt",
                "https://files.example/mods/YummySheep_Shader_Master_v1_2_2.mcpack",
                "Minecraft",
                "Mods & Addons");
    }

    /**
     * Convenience overload for entries with one image and one download. It wraps both values into
     * one-element arrays and delegates, so every entry ends up in the same array-based shape
     * whichever form built it.
     */
    private static void addItem(String name, int imageResId, int rating, String infoUrl, String downloadUrl, String platform, String category) {
        // Delegating rather than building ModInfo here keeps id derivation and list insertion in
        // one place. Both call forms therefore produce identical ids for identical names and info
        // URLs.
        addItem(name, new int[]{imageResId}, rating, infoUrl, new String[]{downloadUrl}, platform, category);
    }

    /**
     * Appends one entry to the shared list. The items field must already be non-null, which
     * initItems guarantees by assigning it first. The arrays are passed on as received, and
     * rating, platform and category are taken as given with no range or null checks here.
     * UUID.nameUUIDFromBytes gives a type 3, MD5-based UUID, so the same name and URL give the
     * same id on every run and every device. The newline separator keeps name "ab" with URL "c"
     * apart from name "a" with URL "bc"; without it, both would hash the same string "abc".
     */
    private static void addItem(String name, int[] imageResIds, int rating, String infoUrl, String[] downloadUrls, String platform, String category) {
        // Stable id derived from the name and the info URL
        String id = UUID.nameUUIDFromBytes((name + "\n" + infoUrl).getBytes(StandardCharsets.UTF_8)).toString();
        // The id is the only derived value; every other constructor argument is one of this
        // method's parameters, passed in the same order. Because add appends, this call is what
        // fixes the entry's list position.
        items.add(new ModInfo(id, name, imageResIds, rating, infoUrl, downloadUrls, platform, category));
    }
}
