/*
 * Holds one mod's display data: title, image resource ids, rating, description link, two tag texts
 * and a list of download URLs with duplicates removed. The constructor normalizes the URLs once.
 * Getters clamp or default values that may be out of range. generateDownloadKey derives a key from
 * the title and a package string supplied by the caller.
 */
package com.seldaza.shader_mod.data;

import com.seldaza.shader_mod.utils.MD5;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ModInfo {

    private String id;
    private String title;
    private int[] bigImages;
    private int rating;
    private int description;
    private String descriptionUrl;
    /**
     * Final and wrapped as unmodifiable, so callers of getDownloadUrls cannot change the list.
     */
    private final List<String> downloadUrls;
    private int smallImage;
    private String FirstTagText;
    private String SecondTagText;

    public ModInfo(
            String id,
            String title,
            int[] bigImages,
            int rating,
            String descriptionUrl,
            String[] urls,
            String FirstTagText,
            String SecondTagText
    ) {
        this.id = id;
        this.title = title;
        this.bigImages = bigImages;
        this.rating = rating;
        this.descriptionUrl = descriptionUrl;
        // LinkedHashSet drops duplicates but keeps first-seen order. Trimming happens before the
        // set check, so {" x ", "x", "", null, "y"} becomes [x, y]. A null urls array throws when
        // iterated.
        Set<String> uniqueUrls = new LinkedHashSet<>();
        for (String url : urls) {
            if (url != null && !url.trim().isEmpty()) {
                uniqueUrls.add(url.trim());
            }
        }
        downloadUrls = Collections.unmodifiableList(new ArrayList<>(uniqueUrls));
        this.FirstTagText = FirstTagText;
        this.SecondTagText= SecondTagText;
    }

    public String getFirstTagText() {
        return FirstTagText;
    }

    public void setFirstTagText(String FirstTagText) {
        this.FirstTagText = FirstTagText;
    }

    public String getSecondTagText() {
        return SecondTagText;
    }

    public void setSecondTagText(String SecondTagText) {
        this.SecondTagText = SecondTagText;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int[] getBigImages() {
        return bigImages;
    }

    public int getFirstImage() {
        // With no images the result is resource id 0; a null array throws instead.
        if (bigImages.length == 0) {
            return 0;
        }
        return bigImages[0];
    }

    public int getRating() {
        // Clamps the stored value into 0..5; for example 7 reads as 5 and -1 reads as 0.
        if (rating < 0) {
            return 0;
        }
        if (rating > 5) {
            return 5;
        }
        return rating;
    }

    public String getDescriptionUrl() {
        return descriptionUrl;
    }

    public List<String> getDownloadUrls() {
        return downloadUrls;
    }

    public String generateDownloadKey(String pkg) {
        // Concatenates title and pkg with no separator and passes the result to MD5.generate. A
        // null title contributes the text "null".
        return MD5.generate(title + pkg);
    }
}
