// Stand-in for the colour picker library's ColorPickerView: only its WHEEL_TYPE, which the
// fragments pass to ColorPickerDialogBuilder.wheelType.
package com.flask.colorpicker;

public class ColorPickerView {

    public enum WHEEL_TYPE {
        /**
         * The library also has CIRCLE; this stub offers only FLOWER.
         */
        FLOWER
    }
}
