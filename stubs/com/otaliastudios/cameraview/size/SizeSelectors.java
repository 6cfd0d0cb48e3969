// Stand-in for the CameraView library's com.otaliastudios.cameraview.size.SizeSelectors: builds size
// selectors from limits and combines them.
package com.otaliastudios.cameraview.size;

import android.util.Size;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library, whose selectors work on its own com.otaliastudios.cameraview.size.Size
 * class, these selectors take and return android.util.Size.
 */
public class SizeSelectors {

    private interface Filter {
        boolean accepts(Size size);
    }

    private static SizeSelector withFilter(final Filter filter) {
        return new SizeSelector() {
            @Override
            public List<Size> select(List<Size> source) {
                List<Size> sizes = new ArrayList<>();
                for (Size size : source) {
                    if (filter.accepts(size)) {
                        sizes.add(size);
                    }
                }
                return sizes;
            }
        };
    }

    public static SizeSelector maxWidth(final int width) {
        return withFilter(new Filter() {
            @Override
            public boolean accepts(Size size) {
                return size.getWidth() <= width;
            }
        });
    }

    public static SizeSelector maxHeight(final int height) {
        return withFilter(new Filter() {
            @Override
            public boolean accepts(Size size) {
                return size.getHeight() <= height;
            }
        });
    }

    public static SizeSelector aspectRatio(final AspectRatio ratio, final float delta) {
        return withFilter(new Filter() {
            @Override
            public boolean accepts(Size size) {
                float sizeRatio = (float) size.getWidth() / size.getHeight();
                return Math.abs(sizeRatio - ratio.toFloat()) <= delta;
            }
        });
    }

    // The sizes that every selector accepts.
    public static SizeSelector and(final SizeSelector... selectors) {
        return new SizeSelector() {
            @Override
            public List<Size> select(List<Size> source) {
                List<Size> sizes = source;
                for (SizeSelector selector : selectors) {
                    sizes = selector.select(sizes);
                }
                return sizes;
            }
        };
    }

    // The sizes of the first selector that accepts any.
    public static SizeSelector or(final SizeSelector... selectors) {
        return new SizeSelector() {
            @Override
            public List<Size> select(List<Size> source) {
                for (SizeSelector selector : selectors) {
                    List<Size> sizes = selector.select(source);
                    if (!sizes.isEmpty()) {
                        return sizes;
                    }
                }
                return new ArrayList<>();
            }
        };
    }
}
