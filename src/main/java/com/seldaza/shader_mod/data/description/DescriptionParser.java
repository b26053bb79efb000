/*
 * Turns an HTML description fragment into a DescriptionDocument of headings, paragraphs, list
 * items, block images and collapsible spoilers. parse has jsoup read the fragment and drops some
 * elements, then parseNodes walks the body and sends each element through parseElement to the
 * parser for its kind. Inline runs are gathered by parseInline or, when a paragraph holds a large
 * image, by visitMixed, which splits the text around each block image. Every node gets a path
 * built from child indices plus a kind suffix, such as root/0/2:paragraph. Styles, sizes and
 * alignment come from tag names and from regexes over the style attribute, and image URLs are kept
 * only when they resolve to http or https.
 */
package com.seldaza.shader_mod.data.description;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.TextNode;

public final class DescriptionParser {
    /**
     * Cut-off between inline and block images inside a paragraph: width 96 stays inline, while
     * width 97, or a height of 97, makes the image a block.
     */
    private static final float MAX_PARAGRAPH_INLINE_IMAGE_SIZE_PX = 96f;
    /**
     * A spoiler reached at this depth or deeper is not parsed further, and its content is reduced
     * to one plain text paragraph. A top-level spoiler is depth 0 and its content is parsed at
     * depth 1.
     */
    private static final int MAX_SPOILER_DEPTH = 32;
    /**
     * Class names are lowercased with Locale.US before lookup, so these entries must stay
     * lowercase to match.
     */
    private static final Set<String> LEFT_ALIGNMENT_CLASSES = new HashSet<>(Arrays.asList(
        "alignleft", "align-left", "left"));
    private static final Set<String> CENTER_ALIGNMENT_CLASSES = new HashSet<>(Arrays.asList(
        "aligncenter", "align-center", "center", "center-block"));
    private static final Set<String> RIGHT_ALIGNMENT_CLASSES = new HashSet<>(Arrays.asList(
        "alignright", "align-right", "right"));

    /**
     * Null or blank input returns an empty document without calling jsoup. baseUri is handed to
     * jsoup and later used to resolve every image source.
     */
    public DescriptionDocument parse(String html, String baseUri) {
        if (html == null || html.trim().isEmpty()) {
            return new DescriptionDocument(new ArrayList<>());
        }

        Document document = Jsoup.parseBodyFragment(html, baseUri);
        Element body = document.body();
        // The listed elements are removed with their whole subtrees, so their text never reaches
        // any node.
        body.select("script, style, iframe, video, input").remove();
        return new DescriptionDocument(parseNodes(body.childNodes(), baseUri, "root", 0));
    }

    /**
     * The index in each child path counts every child node, including whitespace text and
     * comments, so a path records the node's position in the source. Loose text becomes its own
     * default-style paragraph after whitespace is collapsed and trimmed, whitespace-only text is
     * skipped, and node types other than text and element are ignored.
     */
    private List<DescriptionDocument.Node> parseNodes(List<org.jsoup.nodes.Node> nodes, String baseUri, String path, int spoilerDepth) {
        List<DescriptionDocument.Node> result = new ArrayList<>();
        for (int i = 0; i < nodes.size(); i++) {
            org.jsoup.nodes.Node node = nodes.get(i);
            String childPath = path + "/" + i;
            if (node instanceof TextNode) {
                String text = normalizeWhitespace(((TextNode) node).text()).trim();
                if (!text.isEmpty()) {
                    List<DescriptionDocument.Inline> inlines = new ArrayList<>();
                    inlines.add(new DescriptionDocument.Text(text));
                    result.add(new DescriptionDocument.Paragraph(childPath + ":text", inlines));
                }
                continue;
            }
            if (node instanceof Element) {
                result.addAll(parseElement((Element) node, baseUri, childPath, spoilerDepth));
            }
        }
        return result;
    }

    private List<DescriptionDocument.Node> parseElement(Element element, String baseUri, String path, int spoilerDepth) {
        List<DescriptionDocument.Node> result = new ArrayList<>();
        // The spoiler check runs before the tag switch, so a p or h2 carrying a spoiler class
        // becomes a spoiler, not a paragraph or heading.
        if (isSpoiler(element)) {
            result.add(parseSpoiler(element, baseUri, path, spoilerDepth));
            return result;
        }

        String name = element.normalName();
        switch (name) {
            case "h1":
            case "h2":
            case "h3":
            case "h4":
            case "h5":
            case "h6": {
                // A heading with no text, image or line break is dropped.
                List<DescriptionDocument.Inline> inlines = parseInline(element.childNodes(), baseUri, path + ":inline", DescriptionDocument.TextStyle.DEFAULT);
                if (hasVisibleContent(inlines)) {
                    int headingLevel;
                    try {
                        // Only h1 to h6 reach this case, so the character after "h" is a single
                        // digit and the fallback of 3 is only a guard.
                        headingLevel = Integer.parseInt(element.normalName().substring(1));
                    } catch (NumberFormatException ignored) {
                        headingLevel = 3;
                    }
                    result.add(new DescriptionDocument.Heading(path + ":heading", headingLevel, inlines));
                }
                break;
            }
            case "img": {
                // A standalone img becomes a block image, and one with no usable http or https
                // source is dropped.
                DescriptionDocument.Image image = toBlockImage(element, baseUri, path + ":image");
                if (image != null) result.add(image);
                break;
            }
            case "p":
                result.addAll(parseParagraph(element, baseUri, path));
                break;
            case "ul":
            case "ol":
                result.addAll(parseList(element, baseUri, path, 0, spoilerDepth));
                break;
            // A br between blocks adds nothing, because the blocks are already separate nodes.
            case "br":
                break;
            default:
                // Unknown containers such as div or span are flattened, and their children are
                // parsed as blocks at the same level. One that holds only inline content, such as
                // text mixed with b, i or a, is read as one paragraph so its runs stay together.
                if (element.children().select("*").stream().noneMatch(child -> child.isBlock() || isSpoiler(child))) {
                    // Since img is not a jsoup block tag, a div holding only images also takes
                    // this branch, and parseParagraph turns those images into block images.
                    result.addAll(parseParagraph(element, baseUri, path));
                    break;
                }
                result.addAll(parseNodes(element.childNodes(), baseUri, path, spoilerDepth));
                break;
        }
        return result;
    }

    /**
     * Three outcomes: a paragraph with no text but with images yields one block image per img in
     * its subtree; a paragraph with any block-sized image is split by parseMixedParagraph;
     * otherwise the content becomes one paragraph with inline images.
     */
    private List<DescriptionDocument.Node> parseParagraph(Element element, String baseUri, String path) {
        List<DescriptionDocument.Node> result = new ArrayList<>();
        List<Element> images = element.select("img");
        // The image-only case keeps only the images, so any br or empty formatting tags around
        // them produce nothing.
        if (element.text().trim().isEmpty() && !images.isEmpty()) {
            for (int i = 0; i < images.size(); i++) {
                DescriptionDocument.Image image = toBlockImage(images.get(i), baseUri, path + ":image-" + i);
                if (image != null) result.add(image);
            }
            return result;
        }

        // For example, an img with width 120 sends the paragraph to the mixed path, while one with
        // width 32 stays inline in a single paragraph.
        boolean hasBlockImage = false;
        for (Element image : images) {
            if (shouldRenderAsBlockInParagraph(image)) {
                hasBlockImage = true;
                break;
            }
        }
        if (hasBlockImage) {
            return parseMixedParagraph(element, baseUri, path);
        }

        List<DescriptionDocument.Inline> inlines = parseInline(element.childNodes(), baseUri, path + ":inline", DescriptionDocument.TextStyle.DEFAULT);
        if (hasVisibleContent(inlines)) {
            result.add(new DescriptionDocument.Paragraph(path + ":paragraph", inlines));
        }
        return result;
    }

    /**
     * Text is buffered until a block image arrives, then flushed as a paragraph ahead of the
     * image, so order is kept: "A <big img> B" gives paragraph A, the image, then paragraph B. The
     * one-element array is a counter shared by every recursive visitMixed call, numbering
     * paragraph-0, paragraph-1 and so on.
     */
    private List<DescriptionDocument.Node> parseMixedParagraph(Element element, String baseUri, String path) {
        List<DescriptionDocument.Node> result = new ArrayList<>();
        List<DescriptionDocument.Inline> buffer = new ArrayList<>();
        int[] index = new int[] {0};
        visitMixed(element.childNodes(), baseUri, path + ":mixed", DescriptionDocument.TextStyle.DEFAULT, result, buffer, index);
        // This last flush emits any text after the final block image.
        flushInlineBuffer(path, result, buffer, index);
        return result;
    }

    /**
     * Style builds up on the way down through merge. Text is not trimmed, so spaces between runs
     * survive, but whitespace-only nodes are dropped. Every element other than br and img,
     * including p or div, is descended into, so its text joins the current run.
     */
    private void visitMixed(List<org.jsoup.nodes.Node> nodes, String baseUri, String path, DescriptionDocument.TextStyle style, List<DescriptionDocument.Node> result, List<DescriptionDocument.Inline> buffer, int[] paragraphIndex) {
        for (int i = 0; i < nodes.size(); i++) {
            org.jsoup.nodes.Node node = nodes.get(i);
            if (node instanceof TextNode) {
                String text = normalizeWhitespace(((TextNode) node).text());
                if (!text.trim().isEmpty()) buffer.add(new DescriptionDocument.Text(text, style));
                continue;
            }
            if (!(node instanceof Element)) continue;

            Element child = (Element) node;
            String name = child.normalName();
            switch (name) {
                case "br":
                    buffer.add(DescriptionDocument.LineBreak.INSTANCE);
                    break;
                case "img":
                    if (shouldRenderAsBlockInParagraph(child)) {
                        DescriptionDocument.Image block = toBlockImage(child, baseUri, path + "/" + i + ":block-image");
                        // A block-sized image with no usable source is dropped without a flush, so
                        // the text on both sides stays in one paragraph.
                        if (block != null) {
                            flushInlineBuffer(path, result, buffer, paragraphIndex);
                            result.add(block);
                        }
                    } else {
                        String src = resolveImageUrl(baseUri, imageSource(child));
                        if (src != null) {
                            buffer.add(new DescriptionDocument.InlineImage(path + "/" + i + ":inline-image", src, child.attr("alt"), cssDimension(child, "width"), cssDimension(child, "height")));
                        }
                    }
                    break;
                default:
                    visitMixed(child.childNodes(), baseUri, path + "/" + i, style.merge(textStyle(child)), result, buffer, paragraphIndex);
                    break;
            }
        }
    }

    /**
     * Paragraph paths come from whatever path the flushing call holds, so the shared counter keeps
     * them distinct. The counter only advances when a paragraph is actually emitted.
     */
    private void flushInlineBuffer(String path, List<DescriptionDocument.Node> result, List<DescriptionDocument.Inline> buffer, int[] paragraphIndex) {
        while (!buffer.isEmpty() && buffer.get(0) instanceof DescriptionDocument.LineBreak) buffer.remove(0);
        while (!buffer.isEmpty() && buffer.get(buffer.size() - 1) instanceof DescriptionDocument.LineBreak) buffer.remove(buffer.size() - 1);
        // Line breaks at the edges were removed just above, so a br right next to a block image
        // does not leave an empty line, and a buffer holding only breaks yields no paragraph.
        if (hasVisibleContent(buffer)) {
            // The buffer is copied because it is cleared and reused right after.
            result.add(new DescriptionDocument.Paragraph(path + ":paragraph-" + paragraphIndex[0]++, new ArrayList<>(buffer)));
        }
        buffer.clear();
    }

    /**
     * Only direct li children count, and other children of the list are ignored. Each item becomes
     * a paragraph with an indent level and a marker: "•" for ul, or the item's position for ol. An
     * empty item still uses up its number, so an ol whose second of three items is empty shows
     * "1." and "3.".
     */
    private List<DescriptionDocument.Node> parseList(Element element, String baseUri, String path, int level, int spoilerDepth) {
        List<DescriptionDocument.Node> result = new ArrayList<>();
        boolean ordered = "ol".equals(element.normalName());
        List<Element> items = new ArrayList<>();
        for (Element child : element.children()) {
            if ("li".equals(child.normalName())) items.add(child);
        }

        for (int itemIndex = 0; itemIndex < items.size(); itemIndex++) {
            Element item = items.get(itemIndex);
            List<org.jsoup.nodes.Node> children = new ArrayList<>();
            for (org.jsoup.nodes.Node child : item.childNodes()) {
                // Nested lists and spoilers held directly by the item are kept out of its inline
                // text, because they are emitted as separate nodes after it.
                if (!(child instanceof Element) || (!"ul".equals(((Element) child).normalName()) && !"ol".equals(((Element) child).normalName()) && !isSpoiler((Element) child))) {
                    children.add(child);
                }
            }

            List<DescriptionDocument.Inline> inlines = parseInline(children, baseUri, path + "/" + itemIndex + ":inline", DescriptionDocument.TextStyle.DEFAULT);
            if (hasVisibleContent(inlines)) {
                result.add(new DescriptionDocument.Paragraph(
                    path + "/" + itemIndex + ":list-item",
                    inlines,
                    level,
                    ordered ? (itemIndex + 1) + "." : "•"
                ));
            }

            int nestedIndex = 0;
            int spoilerIndex = 0;
            // Only direct children are checked here. A list nested inside another element in the
            // li, such as a div, was already flattened into the item's text by parseInline.
            for (Element child : item.children()) {
                if ("ul".equals(child.normalName()) || "ol".equals(child.normalName())) {
                    // Nested lists go one level deeper and restart their own numbering.
                    result.addAll(parseList(child, baseUri, path + "/" + itemIndex + "/list-" + nestedIndex++, level + 1, spoilerDepth));
                } else if (isSpoiler(child)) {
                    result.add(parseSpoiler(child, baseUri, path + "/" + itemIndex + "/spoiler-" + spoilerIndex++, spoilerDepth));
                }
            }
        }
        return result;
    }

    /**
     * The root is the element itself if it has the accordion class, otherwise its first .accordion
     * descendant. The title is taken from a label first, then from the .handle or h4 text, and
     * defaults to "Spoiler". For content, a direct .content child is preferred over any .content
     * descendant.
     */
    private DescriptionDocument.Spoiler parseSpoiler(Element element, String baseUri, String path, int spoilerDepth) {
        Element root = element.hasClass("accordion") ? element : element.selectFirst(".accordion");
        if (root != null) element = root;
        // Because the selector ends with a bare label, any label in the spoiler can supply the
        // title.
        Element header = element.selectFirst(".handle label, h4 label, label");
        if (header == null) header = element.selectFirst(".handle, h4");
        // Blank header text also falls back to "Spoiler".
        String title = header == null ? "Spoiler" : header.text().trim();
        if (title.isEmpty()) title = "Spoiler";

        Element content = null;
        for (Element child : element.children()) {
            if (child.hasClass("content")) {
                content = child;
                break;
            }
        }
        if (content == null) content = element.selectFirst(".content");

        List<org.jsoup.nodes.Node> source = new ArrayList<>();
        // With a .content element, that element is parsed itself below, so only its absence needs
        // the children gathered here.
        if (content == null) {
            for (org.jsoup.nodes.Node child : element.childNodes()) {
                if (child instanceof Element) {
                    Element childElement = (Element) child;
                    // Without a .content element, the header parts (.handle, h4 or label, plus any
                    // input) are skipped, and every other child becomes content.
                    if ("input".equals(childElement.normalName()) || childElement.hasClass("handle") || "h4".equals(childElement.normalName()) || "label".equals(childElement.normalName())) {
                        continue;
                    }
                }
                source.add(child);
            }
        }

        List<DescriptionDocument.Node> children;
        // At the cap, only the text of a .content element survives, as one paragraph ending in
        // :max-depth. Without .content the spoiler is left empty.
        if (spoilerDepth >= MAX_SPOILER_DEPTH) {
            children = new ArrayList<>();
            String contentText = content == null ? "" : content.text().trim();
            if (!contentText.isEmpty()) {
                List<DescriptionDocument.Inline> inlines = new ArrayList<>();
                inlines.add(new DescriptionDocument.Text(contentText));
                children.add(new DescriptionDocument.Paragraph(path + ":max-depth", inlines));
            }
        } else {
            // A .content element goes through parseElement, so inline-only content stays one
            // paragraph as it does in any other container.
            children = content != null ? parseElement(content, baseUri, path + "/content", spoilerDepth + 1) : parseNodes(source, baseUri, path + "/content", spoilerDepth + 1);
        }
        return new DescriptionDocument.Spoiler(path + ":spoiler", title, children);
    }

    /**
     * Flattens a subtree into Text, LineBreak and InlineImage runs, merging each element's own
     * textStyle into the inherited style. Block tags get no special treatment here, so the text of
     * a nested p or list simply joins the run. Whitespace is collapsed but not trimmed, and
     * whitespace-only text nodes are dropped.
     */
    private List<DescriptionDocument.Inline> parseInline(List<org.jsoup.nodes.Node> nodes, String baseUri, String path, DescriptionDocument.TextStyle style) {
        List<DescriptionDocument.Inline> result = new ArrayList<>();
        for (int i = 0; i < nodes.size(); i++) {
            org.jsoup.nodes.Node node = nodes.get(i);
            if (node instanceof TextNode) {
                String text = normalizeWhitespace(((TextNode) node).text());
                if (!text.trim().isEmpty()) result.add(new DescriptionDocument.Text(text, style));
                continue;
            }
            if (!(node instanceof Element)) continue;

            Element element = (Element) node;
            switch (element.normalName()) {
                case "br":
                    result.add(DescriptionDocument.LineBreak.INSTANCE);
                    break;
                case "img":
                    // Here every image stays inline whatever its size, as in headings, list items
                    // and paragraphs without block-sized images.
                    String source = resolveImageUrl(baseUri, imageSource(element));
                    if (source != null) {
                        result.add(new DescriptionDocument.InlineImage(path + "/" + i + ":inline-image", source, element.attr("alt"), cssDimension(element, "width"), cssDimension(element, "height")));
                    }
                    break;
                default:
                    result.addAll(parseInline(element.childNodes(), baseUri, path + "/" + i, style.merge(textStyle(element))));
                    break;
            }
        }
        return result;
    }

    /**
     * Returns null when the source cannot be resolved to http or https. Width and height may each
     * be null.
     */
    private DescriptionDocument.Image toBlockImage(Element element, String baseUri, String path) {
        String source = resolveImageUrl(baseUri, imageSource(element));
        if (source == null) return null;
        return new DescriptionDocument.Image(path, source, element.attr("alt"), cssDimension(element, "width"), cssDimension(element, "height"), blockImageAlignment(element));
    }

    /**
     * An image with no known size is treated as a block. With width 50 and height 200 it is a
     * block because of the height, while width 50 alone keeps it inline.
     */
    private boolean shouldRenderAsBlockInParagraph(Element element) {
        Float width = cssDimension(element, "width");
        Float height = cssDimension(element, "height");
        if (width == null && height == null) return true;
        return (width != null && width > MAX_PARAGRAPH_INLINE_IMAGE_SIZE_PX)
            || (height != null && height > MAX_PARAGRAPH_INLINE_IMAGE_SIZE_PX);
    }

    /**
     * The image's own hints win, then the nearest ancestor with a hint, stopping before body. For
     * example, an img inside a div with text-align:center is CENTER. With no hint anywhere the
     * result is LEFT.
     */
    private DescriptionDocument.ImageAlignment blockImageAlignment(Element element) {
        DescriptionDocument.ImageAlignment own = explicitImageAlignment(element);
        if (own != null) return own;
        for (Element parent = element.parent(); parent != null && !"body".equals(parent.normalName()); parent = parent.parent()) {
            DescriptionDocument.ImageAlignment parentValue = explicitImageAlignment(parent);
            if (parentValue != null) return parentValue;
        }
        return DescriptionDocument.ImageAlignment.LEFT;
    }

    /**
     * Order of checks: the center tag, then class names in order, then the align attribute, CSS
     * float and text-align, then auto margins. It returns null when nothing matches, so the caller
     * keeps walking up.
     */
    private DescriptionDocument.ImageAlignment explicitImageAlignment(Element element) {
        if ("center".equals(element.normalName())) return DescriptionDocument.ImageAlignment.CENTER;
        for (String value : element.classNames()) {
            String className = value.toLowerCase(Locale.US);
            if (CENTER_ALIGNMENT_CLASSES.contains(className)) return DescriptionDocument.ImageAlignment.CENTER;
            if (RIGHT_ALIGNMENT_CLASSES.contains(className)) return DescriptionDocument.ImageAlignment.RIGHT;
            if (LEFT_ALIGNMENT_CLASSES.contains(className)) return DescriptionDocument.ImageAlignment.LEFT;
        }

        String style = element.attr("style");
        for (String value : new String[] {element.attr("align"), cssValue(style, "float"), cssValue(style, "text-align")}) {
            value = value.trim().toLowerCase(Locale.US);
            // "middle" is read as center, as is "center", whichever of the three sources supplies
            // it.
            if ("center".equals(value) || "middle".equals(value)) return DescriptionDocument.ImageAlignment.CENTER;
            if ("right".equals(value)) return DescriptionDocument.ImageAlignment.RIGHT;
            if ("left".equals(value)) return DescriptionDocument.ImageAlignment.LEFT;
        }

        String marginLeft = cssValue(style, "margin-left").toLowerCase(Locale.US);
        String marginRight = cssValue(style, "margin-right").toLowerCase(Locale.US);
        // Both side margins set to auto mean center. So does any auto in the margin shorthand,
        // whether "margin: 0 auto" or "margin: auto 0".
        if (("auto".equals(marginLeft) && "auto".equals(marginRight))
            || Pattern.compile("(?:^|;)\\s*margin\\s*:[^;]*\\bauto\\b", Pattern.CASE_INSENSITIVE).matcher(style).find()) {
            return DescriptionDocument.ImageAlignment.CENTER;
        }
        // A single auto margin pushes the image away from that side: an auto left margin aligns it
        // right.
        if ("auto".equals(marginLeft)) return DescriptionDocument.ImageAlignment.RIGHT;
        if ("auto".equals(marginRight)) return DescriptionDocument.ImageAlignment.LEFT;
        return null;
    }

    /**
     * Falls back from src to data-src to data-original, and returns the trimmed value, which may
     * be empty.
     */
    private String imageSource(Element element) {
        String source = element.attr("src");
        if (source.trim().isEmpty()) source = element.attr("data-src");
        if (source.trim().isEmpty()) source = element.attr("data-original");
        return source.trim();
    }

    /**
     * The attribute is tried first, with an optional px suffix in any case removed: width="120px"
     * gives 120. A value that is not positive, or not a number such as "50%", falls through to the
     * style attribute, where only a px value counts: "width: 80px" gives 80. The anchor to the
     * start or to a ';' stops "max-width: 80px" from matching. Anything else returns null.
     */
    private Float cssDimension(Element element, String name) {
        String attribute = element.attr(name).trim();
        if (attribute.toLowerCase(Locale.US).endsWith("px")) {
            attribute = attribute.substring(0, attribute.length() - 2);
        }
        try {
            float value = Float.parseFloat(attribute);
            if (value > 0f) return value;
        } catch (NumberFormatException ignored) {
        }

        Matcher matcher = Pattern.compile("(?:^|;)\\s*" + Pattern.quote(name) + "\\s*:\\s*([0-9.]+)px", Pattern.CASE_INSENSITIVE)
            .matcher(element.attr("style"));
        if (!matcher.find()) return null;
        try {
            float value = Float.parseFloat(matcher.group(1));
            return value > 0f ? value : null;
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    /**
     * Bold comes from strong, b, or a font-weight of bold or 600 to 900. Italic comes from em, i
     * or font-style italic. Underline comes from u, links (a) or a text-decoration that includes
     * underline. Colors are left null when they cannot be parsed.
     */
    private DescriptionDocument.TextStyle textStyle(Element element) {
        String style = element.attr("style");
        String name = element.normalName();
        boolean bold = "strong".equals(name) || "b".equals(name) || Pattern.compile("font-weight\\s*:\\s*(bold|[6-9]00)", Pattern.CASE_INSENSITIVE).matcher(style).find();
        boolean italic = "em".equals(name) || "i".equals(name) || Pattern.compile("font-style\\s*:\\s*italic", Pattern.CASE_INSENSITIVE).matcher(style).find();
        boolean underline = "u".equals(name) || "a".equals(name) || Pattern.compile("text-decoration[^;]*underline", Pattern.CASE_INSENSITIVE).matcher(style).find();
        return new DescriptionDocument.TextStyle(bold, italic, underline, cssColor(style, "color"), cssColor(style, "background-color"));
    }

    /**
     * Accepts #rgb, #rrggbb and #rrggbbaa, plus the few names below, and returns an ARGB int. For
     * example, #f80 expands to ff8800 and becomes 0xFFFF8800. Other hex lengths, rgb() values and
     * any other names give null, and bad hex digits are caught and give null.
     */
    private Integer cssColor(String style, String property) {
        String value = cssValue(style, property).trim().toLowerCase(Locale.US).replace("!important", "").trim();
        if (value.isEmpty()) return null;

        try {
            if (value.startsWith("#")) {
                String hex = value.substring(1);
                if (hex.length() == 3) {
                    hex = "" + hex.charAt(0) + hex.charAt(0)
                        + hex.charAt(1) + hex.charAt(1)
                        + hex.charAt(2) + hex.charAt(2);
                }
                if (hex.length() == 6) {
                    // ORing in 0xFF000000 makes the color fully opaque. The cast keeps the low 32
                    // bits, so the result is a negative int.
                    return (int) (0xFF000000L | Long.parseLong(hex, 16));
                }
                if (hex.length() == 8) {
                    // #RRGGBBAA to ARGB
                    long rgba = Long.parseLong(hex, 16);
                    // Example: #11223380 moves the trailing alpha 0x80 to the top byte and shifts
                    // the RGB down, giving 0x80112233.
                    return (int) (((rgba & 0xFF) << 24) | (rgba >>> 8));
                }
            }
        } catch (NumberFormatException ignored) {
            return null;
        }

        // Matched exactly after lowercasing. Any other named color returns null.
        switch (value) {
            case "black":
                return 0xFF000000;
            case "white":
                return 0xFFFFFFFF;
            case "red":
                return 0xFFFF0000;
            case "orange":
                return 0xFFFFA500;
            case "blue":
                return 0xFF0000FF;
            case "gray":
            case "grey":
                return 0xFF808080;
            case "green":
                return 0xFF008000;
            default:
                return null;
        }
    }

    /**
     * Returns the first declaration of the property, anchored to the start or to a ';' so that
     * asking for "color" does not match "background-color". The value runs to the next semicolon
     * with !important removed. The result is empty rather than null when the property is absent,
     * and callers rely on that.
     */
    private String cssValue(String style, String property) {
        Matcher matcher = Pattern.compile("(?:^|;)\\s*" + Pattern.quote(property) + "\\s*:\\s*([^;]+)", Pattern.CASE_INSENSITIVE).matcher(style);
        if (!matcher.find()) return "";
        return matcher.group(1).split("!important", 2)[0].trim();
    }

    private String resolveImageUrl(String baseUri, String source) {
        if (source == null || source.trim().isEmpty()) return null;
        try {
            String resolved = new URI(baseUri).resolve(source).toString();
            return resolved.regionMatches(true, 0, "https://", 0, "https://".length())
                || resolved.regionMatches(true, 0, "http://", 0, "http://".length())
                ? resolved : null;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * A lone line break counts as visible, so an item or paragraph holding only br is still
     * emitted.
     */
    private boolean hasVisibleContent(List<DescriptionDocument.Inline> inlines) {
        for (DescriptionDocument.Inline inline : inlines) {
            if (inline instanceof DescriptionDocument.Text && !((DescriptionDocument.Text) inline).getValue().trim().isEmpty()) return true;
            if (inline instanceof DescriptionDocument.InlineImage || inline instanceof DescriptionDocument.LineBreak) return true;
        }
        return false;
    }

    /**
     * Elements with the spoilertag or accordion class start a spoiler, wherever they appear.
     */
    private boolean isSpoiler(Element element) {
        return element.hasClass("spoilertag") || element.hasClass("accordion");
    }

    private String normalizeWhitespace(String value) {
        return value.replace('\u00A0', ' ').replaceAll("[\\t\\n\\r\\f ]+", " ");
    }
}
