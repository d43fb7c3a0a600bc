package utils;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

/**
 * SpriteBatch that can switch to a tint shader: beginWith(brightness, multiplier) draws every colour
 * as rgb * multiplier + brightness (alpha unchanged).
 */
public class MySpriteBatch extends SpriteBatch {

	/**
	 * SpriteBatch's own vertex shader (attributes a_position, a_color, a_texCoord0; uniform u_projTrans).
	 */
	public static final String VERTEX = "attribute vec4 a_position;\n"
			+ "attribute vec4 a_color;\n"
			+ "attribute vec2 a_texCoord0;\n"
			+ "uniform mat4 u_projTrans;\n"
			+ "varying vec4 v_color;\n"
			+ "varying vec2 v_texCoords;\n"
			+ "void main() {\n"
			+ "  v_color = a_color;\n"
			+ "  v_color.a = v_color.a * (255.0/254.0);\n"
			+ "  v_texCoords = a_texCoord0;\n"
			+ "  gl_Position = u_projTrans * a_position;\n"
			+ "}\n";

	private static final String TINT_FRAGMENT = "#ifdef GL_ES\n"
			+ "precision mediump float;\n"
			+ "#endif\n"
			+ "varying vec4 v_color;\n"
			+ "varying vec2 v_texCoords;\n"
			+ "uniform sampler2D u_texture;\n"
			+ "uniform float u_brightness;\n"
			+ "uniform float u_multiplier;\n"
			+ "void main() {\n"
			+ "  vec4 c = v_color * texture2D(u_texture, v_texCoords);\n"
			+ "  gl_FragColor = vec4(clamp(c.rgb * u_multiplier + u_brightness, 0.0, 1.0), c.a);\n"
			+ "}\n";

	private final ShaderProgram defaultShader;
	private ShaderProgram tintShader = null;

	public MySpriteBatch() {
		super();
		defaultShader = getShader();
	}

	public ShaderProgram getDefaultShader() {
		return defaultShader;
	}

	public void setDefaultShader() {
		setShader(null);
	}

	/**
	 * Needs the batch ended; begins it with the tint shader. End with endWith().
	 */
	public void beginWith(float brightness, float multiplier) {
		if(tintShader == null) {
			tintShader = new ShaderProgram(VERTEX, TINT_FRAGMENT);
			if(!tintShader.isCompiled()) {
				throw new IllegalStateException(tintShader.getLog());
			}
		}
		setShader(tintShader);
		begin();
		tintShader.setUniformf("u_brightness", brightness);
		tintShader.setUniformf("u_multiplier", multiplier);
	}

	public void endWith() {
		end();
		setShader(null);
	}

	@Override
	public void dispose() {
		super.dispose();
		if(tintShader != null) {
			tintShader.dispose();
		}
	}
}
