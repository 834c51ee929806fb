package com.mivorio.dev137436.app254372;

/**
 * The view group a SlidingBanner was placed in.
 */
final class BannerHost {
}
