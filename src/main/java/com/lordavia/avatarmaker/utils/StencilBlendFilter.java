/*
 * A GPUImage two-input filter that turns the first image gray, raises its contrast and shifts its
 * brightness, then lays the second image over it using that image's alpha. Uniform locations are
 * looked up in onInit. onInitialized replays the stored brightness and aspect into them, and
 * onDrawArraysPre uploads mvp on every draw.
 */
package com.lordavia.avatarmaker.utils;

import android.opengl.GLES20;
import android.opengl.Matrix;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;

public class StencilBlendFilter extends GPUImageTwoInputFilter {
    /**
     * Added to every channel after the contrast step, so the default 0.5 brightens the gray image.
     */
    private float brightness = 0.5f;
    /**
     * Divisor for the first image's centered y coordinate in the fragment shader, so it must not
     * be zero.
     */
    private float aspect = 1.0f;
    private int brightnessLocation;
    private int aspectLocation;
    private float[] mvpMatrix = new float[16];
    private float[] modelMatrix = new float[16];
    private int mvpLocation;

    public StencilBlendFilter() {
        // The vertex shader samples the first image at the second image's coordinate, shifted to
        // center on 0.5, multiplied by mvp and shifted back, so an identity mvp lines both images
        // up. The fragment shader divides centered y by picAspect, so aspect 2 maps y 0..1 to
        // 0.25..0.75. It takes weighted gray and applies (c - 0.5) * 2 + 0.5 + brightness, so gray
        // 0.3 becomes 0.6 at brightness 0.5. It un-premultiplies the stencil (0.25 at alpha 0.5
        // becomes 0.5) and mixes by stencil alpha.
        super("" +
                        "uniform mat4 mvp;\n" +
                        "attribute vec4 position;\n" +
                        "attribute vec4 inputTextureCoordinate;\n" +
                        "attribute vec4 inputTextureCoordinate2;\n" +
                        " \n" +
                        "varying vec2 textureCoordinate;\n" +
                        "varying vec2 textureCoordinate2;\n" +
                        " \n" +
                        "void main()\n" +
                        "{\n" +
                        "    gl_Position = position;\n" +
                        "\t highp vec4 tex1 = mvp * vec4(inputTextureCoordinate2.xy - 0.5, 0.0, 1.0);\n" +
                        "\t textureCoordinate = tex1.xy + 0.5;\n" +
                        "    textureCoordinate2 = inputTextureCoordinate2.xy;\n" +
                        "}",
                "" +
                        "varying highp vec2 textureCoordinate;\n" +
                        " varying highp vec2 textureCoordinate2;\n" +
                        " \n" +
                        " uniform sampler2D inputImageTexture;\n" +
                        " uniform sampler2D inputImageTexture2;\n" +
                        " \n" +
                        " uniform highp float picAspect;\n" +
                        " uniform highp float fbrightness;\n" +
                        " \n" +
                        " \n" +
                        " lowp vec4 gray_filter(lowp vec4 inputColor){\n" +
                        "     lowp float gray = 0.299*inputColor.r + 0.587*inputColor.g + 0.114*inputColor.b;\n" +
                        "     return vec4(gray, gray, gray, inputColor.a);\n" +
                        " }\n" +
                        " \n" +
                        " lowp vec4 bright_contrast_filter(lowp vec4 inputColor, lowp float brightness, lowp float contrast){\n" +
                        "     lowp vec3 resultColor = (inputColor.xyz - 0.5) * contrast + 0.5 + brightness;\n" +
                        "     return vec4(resultColor, inputColor.a);\n" +
                        " }\n" +
                        " \n" +
                        " void main()\n" +
                        " {\n" +
                        "     \n" +
                        "     highp vec2 tex1 = textureCoordinate;\n" +
                        "     \n" +
                        "    \n" +
                        "     \n" +
                        "     highp vec2 tex2 = textureCoordinate2;\n" +
                        "    \n" +
                        "    tex1 -= 0.5;\n" +
                        "     tex1 = vec2(tex1.x, tex1.y / picAspect);\n" +
                        "     tex1 += 0.5;\n" +
                        "     \n" +
                        "     highp vec4 cameraColor = texture2D(inputImageTexture, tex1);\n" +
                        "     highp vec4 stencilColor = texture2D(inputImageTexture2, tex2);\n" +
                        "     \n" +
                        "     cameraColor = gray_filter(cameraColor);\n" +
                        "\n" +
                        "     cameraColor = bright_contrast_filter(cameraColor, fbrightness, 2.0);\n" +
                        "\n" +
                        "     \n" +
                        "     highp float alpha = stencilColor.a;\n" +
                        "     if(stencilColor.a > 0.0)\n" +
                        "         stencilColor = vec4(stencilColor.rgb / stencilColor.a, 1.0);\n" +
                        "     else\n" +
                        "         stencilColor = vec4(stencilColor.rgb, 1.0);\n" +
                        "\n" +
                        "     \n" +
                        "     gl_FragColor = mix(cameraColor, stencilColor, alpha);\n" +
                        "     \n" +
                        "     \n" +
                        " }\n"
        );
    }

    @Override
    public void onInit() {
        super.onInit();
        // Locations can only be read after super.onInit has built the program.
        brightnessLocation = GLES20.glGetUniformLocation(getProgram(), "fbrightness");
        aspectLocation = GLES20.glGetUniformLocation(getProgram(), "picAspect");
        mvpLocation = GLES20.glGetUniformLocation(getProgram(), "mvp");
        // Both matrices start as identity here. mvpMatrix is uploaded unchanged in
        // onDrawArraysPre().
        Matrix.setIdentityM(mvpMatrix, 0);
        Matrix.setIdentityM(modelMatrix, 0);
    }

    /**
     * The value is kept so onInitialized() can apply it again later.
     */
    public void setBrightness(float brightness) {
        this.brightness = brightness;
        // setFloat passes the value to GPUImage, which uploads it before the next draw rather than
        // calling GL here.
        setFloat(brightnessLocation, this.brightness);
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        // mvp has no setter here, so it is sent directly each draw while the program is in use.
        // false means no transpose, and the array is read column-major.
        GLES20.glUniformMatrix4fv(mvpLocation, 1, false, mvpMatrix, 0);
    }

    public void setAspect(float aspect) {
        this.aspect = aspect;
        // Follows the same flow as setBrightness. Values above 1 zoom into the first image
        // vertically, and values below 1 sample outside 0..1 at the top and bottom.
        setFloat(aspectLocation, this.aspect);
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Runs after onInit, so the locations are valid and values set earlier reach the program.
        setBrightness(brightness);
        setAspect(aspect);
    }
}
