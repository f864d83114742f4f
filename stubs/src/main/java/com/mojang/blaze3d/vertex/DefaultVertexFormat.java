// Stand-in for Minecraft's DefaultVertexFormat (host engine, not rebuilt): only the members this project calls.
package com.mojang.blaze3d.vertex;

import java.util.List;

public class DefaultVertexFormat {
    /**
     * Elements carry only a name and byte size, not the type, count and usage of Minecraft's
     * elements.
     */
    private static final VertexFormatElement POSITION = new VertexFormatElement("Position", 12);
    private static final VertexFormatElement COLOR = new VertexFormatElement("Color", 4);
    private static final VertexFormatElement UV0 = new VertexFormatElement("UV0", 8);
    private static final VertexFormatElement UV2 = new VertexFormatElement("UV2", 4);
    private static final VertexFormatElement NORMAL = new VertexFormatElement("Normal", 3);
    private static final VertexFormatElement PADDING = new VertexFormatElement("Padding", 1);

    public static final VertexFormat f_85811_ = new VertexFormat(List.of(POSITION, COLOR, UV0, UV2, NORMAL, PADDING));
    public static final VertexFormat f_85815_ = new VertexFormat(List.of(POSITION, COLOR));
    public static final VertexFormat f_85817_ = new VertexFormat(List.of(POSITION, UV0));
    public static final VertexFormat f_85819_ = new VertexFormat(List.of(POSITION, UV0, COLOR));
}
