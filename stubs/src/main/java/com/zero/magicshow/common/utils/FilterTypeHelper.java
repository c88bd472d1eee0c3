// Stand-in for MagicShow's FilterTypeHelper (not served here): a filter's display name and thumbnail.
package com.zero.magicshow.common.utils;

import com.zero.magicshow.R;
import com.zero.magicshow.core.filter.utils.MagicFilterType;

public final class FilterTypeHelper {
    private static final int[] NAMES = {R.string.filter_none, R.string.filter_fairytale, R.string.filter_sunrise,
            R.string.filter_sunset, R.string.filter_whitecat, R.string.filter_blackcat, R.string.filter_skinwhiten,
            R.string.filter_healthy, R.string.filter_sweets, R.string.filter_romance, R.string.filter_sakura,
            R.string.filter_warm, R.string.filter_antique, R.string.filter_nostalgia, R.string.filter_calm,
            R.string.filter_latte};
    private static final int[] THUMBS = {R.mipmap.filter_thumb_none, R.mipmap.filter_thumb_fairytale,
            R.mipmap.filter_thumb_sunrise, R.mipmap.filter_thumb_sunset, R.mipmap.filter_thumb_whitecat,
            R.mipmap.filter_thumb_blackcat, R.mipmap.filter_thumb_skinwhiten, R.mipmap.filter_thumb_healthy,
            R.mipmap.filter_thumb_sweets, R.mipmap.filter_thumb_romance, R.mipmap.filter_thumb_sakura,
            R.mipmap.filter_thumb_warm, R.mipmap.filter_thumb_antique, R.mipmap.filter_thumb_nostalgia,
            R.mipmap.filter_thumb_calm, R.mipmap.filter_thumb_latte};

    private FilterTypeHelper() {
    }

    public static int FilterType2Name(MagicFilterType type) {
        return NAMES[type.ordinal()];
    }

    public static int FilterType2Thumb(MagicFilterType type) {
        return THUMBS[type.ordinal()];
    }
}
