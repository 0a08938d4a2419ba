package com.lib.image;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * The vertex and colour buffers of one strip of OpenGLESRenderer's height map.
 */
class VertexArray {
    ByteBuffer vbb;
    ByteBuffer cbb;
    ShortBuffer vertexBuffer;
    FloatBuffer colorBuffer;
}
