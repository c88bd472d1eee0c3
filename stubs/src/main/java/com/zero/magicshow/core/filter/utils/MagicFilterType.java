// Stand-in for MagicShow's filter types (not served here): the looks the filter lists offer, then the
// adjust types of the IMAGE_ADJUST filter.
package com.zero.magicshow.core.filter.utils;

public enum MagicFilterType {
    NONE, FAIRYTALE, SUNRISE, SUNSET, WHITECAT, BLACKCAT, SKINWHITEN, HEALTHY, SWEETS, ROMANCE, SAKURA, WARM,
    ANTIQUE, NOSTALGIA, CALM, LATTE,
    IMAGE_ADJUST, BRIGHTNESS, CONTRAST, EXPOSURE, HUE, SHARPEN, SATURATION
}
