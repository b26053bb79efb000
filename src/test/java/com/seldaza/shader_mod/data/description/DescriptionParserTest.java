/*
 * Unit tests of DescriptionParser, which turns description HTML into a flat list of nodes, with
 * relative URLs resolved against a base. Each case parses a small fragment and casts the resulting
 * nodes to the expected types, so a wrong node kind fails with a ClassCastException rather than an
 * assertion. Covered are inline versus block images, image alignment, CSS colours, spoilers and
 * their depth limit, list markers, and whitespace handling.
 */
package com.seldaza.shader_mod.data.description;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.seldaza.shader_mod.data.description.DescriptionDocument.Image;
import com.seldaza.shader_mod.data.description.DescriptionDocument.ImageAlignment;
import com.seldaza.shader_mod.data.description.DescriptionDocument.InlineImage;
import com.seldaza.shader_mod.data.description.DescriptionDocument.Node;
import com.seldaza.shader_mod.data.description.DescriptionDocument.Paragraph;
import com.seldaza.shader_mod.data.description.DescriptionDocument.Spoiler;
import com.seldaza.shader_mod.data.description.DescriptionDocument.Text;

import java.util.List;

import org.junit.Test;

public class DescriptionParserTest {
    private static final String BASE = "https://info.example/p/pack.txt";

    /**
     * Uses a new parser on every call, so no state carries over between cases.
     */
    private static List<Node> parse(String html) {
        return new DescriptionParser().parse(html, BASE).getNodes();
    }

    /**
     * Wraps the CSS value in a coloured span inside a paragraph and reads the colour of the first
     * text run; null means the parser rejected the value.
     */
    private static Integer colour(String css) {
        Paragraph paragraph = (Paragraph) parse("<p><span style=\"color: " + css + "\">x</span></p>").get(0);
        return ((Text) paragraph.getContent().get(0)).getStyle().getColor();
    }

    /**
     * Assumes the first node is a block Image.
     */
    private static ImageAlignment alignment(String html) {
        return ((Image) parse(html).get(0)).getAlignment();
    }

    /**
     * A 96 by 96 image stays inside its paragraph, while width 97 splits the paragraph. An image
     * with no size, or one alone in a paragraph, becomes a block. Data URLs are dropped, a px
     * style width is read, and a percent width gives null.
     */
    @Test
    public void imagesUpTo96PxStayInlineAndOthersBecomeBlocks() {
        List<Node> small = parse("<p>Look <img src=\"a.png\" width=\"96\" height=\"96\"> here</p>");
        assertEquals(1, small.size());
        // Index 1, because the text run "Look " comes first.
        InlineImage inline = (InlineImage) ((Paragraph) small.get(0)).getContent().get(1);
        assertEquals("https://info.example/p/a.png", inline.getUrl());

        List<Node> large = parse("<p>Look <img src=\"b.png\" width=\"97\" height=\"10\"> here</p>");
        // The paragraph is split around the block image into text, Image and text.
        assertEquals(3, large.size());
        assertTrue(large.get(1) instanceof Image);
        assertEquals(97f, ((Image) large.get(1)).getWidthCssPx(), 0f);

        List<Node> unsized = parse("<p>Look <img src=\"c.png\"></p>");
        assertTrue(unsized.get(1) instanceof Image);
        assertTrue("image-only paragraphs are blocks", parse("<p><img src=\"d.png\" width=\"5\"></p>").get(0) instanceof Image);
        assertTrue("non-http sources are dropped", parse("<p><img src=\"data:image/png;base64,AA\"></p>").isEmpty());
        assertEquals(40f, ((Image) parse("<img src=\"e.png\" style=\"width: 40px\">").get(0)).getWidthCssPx(), 0f);
        assertNull(((Image) parse("<img src=\"e.png\" style=\"width: 50%\">").get(0)).getWidthCssPx());
    }

    /**
     * Precedence: the aligncenter class beats align="right". Auto on both margins, including the
     * "0 auto" shorthand, centres the image; auto on the left alone gives RIGHT. An ancestor's
     * text-align centres it, and with none of these the result is LEFT.
     */
    @Test
    public void alignmentComesFromClassAttributeMarginsOrAnAncestor() {
        assertEquals(ImageAlignment.CENTER, alignment("<img class=\"aligncenter\" src=\"a.png\" align=\"right\">"));
        assertEquals(ImageAlignment.RIGHT, alignment("<img align=\"right\" src=\"a.png\">"));
        assertEquals(ImageAlignment.CENTER, alignment("<img style=\"margin-left:auto;margin-right:auto\" src=\"a.png\">"));
        assertEquals(ImageAlignment.CENTER, alignment("<img style=\"margin: 0 auto\" src=\"a.png\">"));
        assertEquals(ImageAlignment.RIGHT, alignment("<img style=\"margin-left:auto\" src=\"a.png\">"));
        assertEquals(ImageAlignment.CENTER, alignment("<div style=\"text-align:center\"><img src=\"a.png\"></div>"));
        assertEquals(ImageAlignment.LEFT, alignment("<img src=\"a.png\">"));
    }

    /**
     * "#abc" doubles each digit to an opaque 0xFFAABBCC, and "!important" is ignored. Eight digits
     * are read as RRGGBBAA, so "#11223344" becomes 0x44112233. Four digits and the name "teal"
     * give null.
     */
    @Test
    public void cssColoursAreReadInEveryGivenForm() {
        assertEquals(Integer.valueOf(0xFFAABBCC), colour("#abc"));
        assertEquals(Integer.valueOf(0xFFFF8800), colour("#FF8800 !important"));
        assertEquals(Integer.valueOf(0x44112233), colour("#11223344"));
        assertEquals(Integer.valueOf(0xFFFF0000), colour("red"));
        assertNull(colour("#abcd"));
        assertNull(colour("teal"));
    }

    /**
     * The title comes from the label, and "Spoiler" is used when there is none. Loose inline
     * content becomes a single paragraph that keeps its italic run.
     */
    @Test
    public void spoilersTakeTheirTitleAndStopNestingAtTheDepthCap() {
        Spoiler spoiler = (Spoiler) parse("<div class=\"spoilertag\"><div class=\"accordion\"><h4><label>Steps</label></h4>"
                + "<div class=\"content\"><p>One</p></div></div></div>").get(0);
        assertEquals("Steps", spoiler.getTitle());
        assertEquals("One", ((Text) ((Paragraph) spoiler.getChildren().get(0)).getContent().get(0)).getValue());
        assertEquals("Spoiler", ((Spoiler) parse("<div class=\"accordion\"><div class=\"content\">x</div></div>").get(0)).getTitle());
        Spoiler inline = (Spoiler) parse("<div class=\"accordion\"><div class=\"content\">Run <i>it</i> now</div></div>").get(0);
        assertEquals(1, inline.getChildren().size());
        assertTrue(((Text) ((Paragraph) inline.getChildren().get(0)).getContent().get(1)).getStyle().isItalic());

        StringBuilder nested = new StringBuilder();
        // Builds 34 nested accordions; only 33 become Spoiler levels, and the innermost node's id
        // ends with ":max-depth".
        for (int i = 0; i < 34; i++) nested.append("<div class=\"accordion\"><div class=\"content\">");
        nested.append("deep");
        for (int i = 0; i < 34; i++) nested.append("</div></div>");
        Node node = parse(nested.toString()).get(0);
        int depth = 0;
        // Follows the first child down each level and counts the spoilers passed.
        while (node instanceof Spoiler) {
            node = ((Spoiler) node).getChildren().get(0);
            depth++;
        }
        assertEquals(33, depth);
        assertTrue(node.getId().endsWith(":max-depth"));
    }

    /**
     * The ordered list items get "1." and "2." at depth 0, and the inner unordered item gets "•"
     * at depth 1. All three come back as sibling paragraphs in document order.
     */
    @Test
    public void listsGetMarkersAndNestedListsGoOneLevelDeeper() {
        List<Node> nodes = parse("<ol><li>One<ul><li>Inner</li></ul></li><li>Two</li></ol>");
        assertEquals(3, nodes.size());
        Paragraph one = (Paragraph) nodes.get(0);
        Paragraph inner = (Paragraph) nodes.get(1);
        Paragraph two = (Paragraph) nodes.get(2);
        assertEquals("1.", one.getListMarker());
        assertEquals(0, one.getListDepth());
        assertEquals("•", inner.getListMarker());
        assertEquals(1, inner.getListDepth());
        assertEquals("2.", two.getListMarker());
    }

    /**
     * Spaces, a newline, a tab and a no-break space collapse to single spaces and are trimmed, so
     * the input gives "a b". The space before a bold run stays on "a ". A div holding inline
     * content becomes one paragraph whose runs are "Read ", "this", " and ", "that", with the link
     * underlined. Input that is only whitespace gives no nodes.
     */
    @Test
    public void whitespaceCollapsesAndLooseTextBecomesAParagraph() {
        Paragraph loose = (Paragraph) parse("  a \n\t\u00a0 b  ").get(0);
        assertEquals("a b", ((Text) loose.getContent().get(0)).getValue());
        List<Node> styled = parse("<p>a <b>b</b></p>");
        List<DescriptionDocument.Inline> runs = ((Paragraph) styled.get(0)).getContent();
        assertEquals("a ", ((Text) runs.get(0)).getValue());
        assertTrue(((Text) runs.get(1)).getStyle().isBold());
        List<Node> inDiv = parse("<div>Read <b>this</b> and <a href=\"x\">that</a>.</div>");
        assertEquals(1, inDiv.size());
        List<DescriptionDocument.Inline> divRuns = ((Paragraph) inDiv.get(0)).getContent();
        assertEquals("this", ((Text) divRuns.get(1)).getValue());
        assertTrue(((Text) divRuns.get(1)).getStyle().isBold());
        assertTrue(((Text) divRuns.get(3)).getStyle().isUnderline());
        assertTrue(parse(" \n ").isEmpty());
    }
}
