/*
 * An immutable tree model of a description document, with block nodes holding inline runs.
 * Headings and paragraphs carry lists of inline items (styled text, inline images, line breaks),
 * images stand as their own blocks, and spoilers nest further block nodes under a title. Each
 * block has a string id from the shared base class. TextStyle.merge combines an outer style with
 * an inner one, so styles can be accumulated down nested formatting.
 */
package com.seldaza.shader_mod.data.description;

import java.util.Collections;
import java.util.List;

public final class DescriptionDocument {
    /**
     * Top-level blocks in document order, held as a read-only view.
     */
    private final List<Node> nodes;

    public DescriptionDocument(List<Node> nodes) {
        // unmodifiableList wraps the given list rather than copying it, so the caller must not
        // change that list afterwards; the same holds for every list-taking constructor here.
        this.nodes = Collections.unmodifiableList(nodes);
    }

    public List<Node> getNodes() {
        return nodes;
    }

    /**
     * Common base for block nodes; the protected constructor lets only subclasses supply the id.
     */
    public abstract static class Node {
        private final String id;

        protected Node(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    public static final class Heading extends Node {
        /**
         * Stored exactly as passed; no range is checked here.
         */
        private final int level;
        private final List<Inline> content;

        public Heading(String id, int level, List<Inline> content) {
            super(id);
            this.level = level;
            this.content = Collections.unmodifiableList(content);
        }

        public int getLevel() {
            return level;
        }

        public List<Inline> getContent() {
            return content;
        }
    }

    public static final class Paragraph extends Node {
        private final List<Inline> content;
        /**
         * A depth of 0 with a null marker describes a plain paragraph, which is what the
         * two-argument constructor passes.
         */
        private final int listDepth;
        private final String listMarker;

        public Paragraph(String id, List<Inline> content) {
            this(id, content, 0, null);
        }

        public Paragraph(String id, List<Inline> content, int listDepth, String listMarker) {
            super(id);
            this.content = Collections.unmodifiableList(content);
            this.listDepth = listDepth;
            this.listMarker = listMarker;
        }

        public List<Inline> getContent() {
            return content;
        }

        public int getListDepth() {
            return listDepth;
        }

        public String getListMarker() {
            return listMarker;
        }
    }

    public static final class Image extends Node {
        private final String url;
        private final String alt;
        /**
         * Boxed so either size can be null; nothing here checks sizes or alignment.
         */
        private final Float widthCssPx;
        private final Float heightCssPx;
        private final ImageAlignment alignment;

        public Image(String id, String url, String alt, Float widthCssPx, Float heightCssPx, ImageAlignment alignment) {
            super(id);
            this.url = url;
            this.alt = alt;
            this.widthCssPx = widthCssPx;
            this.heightCssPx = heightCssPx;
            this.alignment = alignment;
        }

        public String getUrl() {
            return url;
        }

        public String getAlt() {
            return alt;
        }

        public Float getWidthCssPx() {
            return widthCssPx;
        }

        public Float getHeightCssPx() {
            return heightCssPx;
        }

        public ImageAlignment getAlignment() {
            return alignment;
        }
    }

    public static final class Spoiler extends Node {
        private final String title;
        /**
         * Children are full Node values, so a spoiler can contain headings, images or further
         * spoilers, and walkers must recurse.
         */
        private final List<Node> children;

        public Spoiler(String id, String title, List<Node> children) {
            super(id);
            this.title = title;
            this.children = Collections.unmodifiableList(children);
        }

        public String getTitle() {
            return title;
        }

        public List<Node> getChildren() {
            return children;
        }
    }

    public abstract static class Inline {
        /**
         * A private constructor means only classes nested in DescriptionDocument can extend
         * Inline, which limits the inline kinds to Text, InlineImage and LineBreak.
         */
        private Inline() {
        }
    }

    public static final class Text extends Inline {
        private final String value;
        private final TextStyle style;

        public Text(String value) {
            this(value, TextStyle.DEFAULT);
        }

        public Text(String value, TextStyle style) {
            this.value = value;
            this.style = style;
        }

        public String getValue() {
            return value;
        }

        public TextStyle getStyle() {
            return style;
        }
    }

    public static final class InlineImage extends Inline {
        /**
         * Inline carries no id, so an inline image keeps its own; unlike the block Image it has no
         * alignment.
         */
        private final String id;
        private final String url;
        private final String alt;
        private final Float widthCssPx;
        private final Float heightCssPx;

        public InlineImage(String id, String url, String alt, Float widthCssPx, Float heightCssPx) {
            this.id = id;
            this.url = url;
            this.alt = alt;
            this.widthCssPx = widthCssPx;
            this.heightCssPx = heightCssPx;
        }

        public String getId() {
            return id;
        }

        public String getUrl() {
            return url;
        }

        public String getAlt() {
            return alt;
        }

        public Float getWidthCssPx() {
            return widthCssPx;
        }

        public Float getHeightCssPx() {
            return heightCssPx;
        }
    }

    public static final class LineBreak extends Inline {
        /**
         * Single shared instance with a private constructor, so a line break can be tested by
         * identity.
         */
        public static final LineBreak INSTANCE = new LineBreak();

        private LineBreak() {
        }
    }

    public static final class TextStyle {
        /**
         * All flags off and both colours null; merging DEFAULT as the child yields a style equal
         * to the parent.
         */
        public static final TextStyle DEFAULT = new TextStyle(false, false, false, null, null);

        private final boolean bold;
        private final boolean italic;
        private final boolean underline;
        /**
         * Null colours mean unset, and merge then falls back to the outer style's value.
         */
        private final Integer color;
        private final Integer backgroundColor;

        public TextStyle(boolean bold, boolean italic, boolean underline, Integer color, Integer backgroundColor) {
            this.bold = bold;
            this.italic = italic;
            this.underline = underline;
            this.color = color;
            this.backgroundColor = backgroundColor;
        }

        public boolean isBold() {
            return bold;
        }

        public boolean isItalic() {
            return italic;
        }

        public boolean isUnderline() {
            return underline;
        }

        public Integer getColor() {
            return color;
        }

        public Integer getBackgroundColor() {
            return backgroundColor;
        }

        /**
         * Flags are ORed, so an inner style can add bold, italic or underline but never clear
         * them; colours take the child's value when non-null. Example: outer bold with color 1,
         * child italic with background 2, gives bold and italic, color 1, background 2. A null
         * child throws NullPointerException.
         */
        public TextStyle merge(TextStyle child) {
            return new TextStyle(
                bold || child.bold,
                italic || child.italic,
                underline || child.underline,
                child.color != null ? child.color : this.color,
                child.backgroundColor != null ? child.backgroundColor : this.backgroundColor
            );
        }
    }

    /**
     * Placement choices for block Image nodes only.
     */
    public enum ImageAlignment {
        LEFT,
        CENTER,
        RIGHT
    }
}
