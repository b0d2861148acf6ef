package com.lordavia.avatarmaker.utils;

public class GPUImageFilterTools {

    /**
     * Maps a 0..100 seek bar onto the stencil filter's brightness, 0.0..1.0.
     */
    public static class FilterAdjuster {
        private StencilBlendFilter filter;

        public FilterAdjuster(StencilBlendFilter filter) {
            this.filter = filter;
        }

        public void adjust(int percent) {
            // Float division: 50 gives 0.5; values outside 0..100 are passed on unclamped.
            filter.setBrightness(percent / 100f);
        }
    }
}
