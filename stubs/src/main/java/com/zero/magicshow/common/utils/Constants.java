// Stand-in for MagicShow's constants (not served here): the filters a list offers, NONE first.
package com.zero.magicshow.common.utils;

import com.zero.magicshow.core.filter.utils.MagicFilterType;

import java.util.Arrays;

public final class Constants {
    public static final MagicFilterType[] FILTER_TYPES =
            Arrays.copyOf(MagicFilterType.values(), MagicFilterType.IMAGE_ADJUST.ordinal());

    private Constants() {
    }
}
