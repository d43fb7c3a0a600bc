package shaders;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;

import utils.MySpriteBatch;

/**
 * SpriteBatch shader that discards fragments whose alpha is below one half, so only the opaque part
 * of a light mask reaches the stencil.
 */
public class AlphaTestShader extends ShaderProgram {

	private static final String FRAGMENT = "#ifdef GL_ES\n"
			+ "precision mediump float;\n"
			+ "#endif\n"
			+ "varying vec4 v_color;\n"
			+ "varying vec2 v_texCoords;\n"
			+ "uniform sampler2D u_texture;\n"
			+ "void main() {\n"
			+ "  vec4 c = v_color * texture2D(u_texture, v_texCoords);\n"
			+ "  if (c.a < 0.5) discard;\n"
			+ "  gl_FragColor = c;\n"
			+ "}\n";

	public AlphaTestShader() {
		super(MySpriteBatch.VERTEX, FRAGMENT);
		if(!isCompiled()) {
			throw new IllegalStateException(getLog());
		}
	}
}
