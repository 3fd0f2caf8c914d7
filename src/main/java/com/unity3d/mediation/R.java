package com.unity3d.mediation;

public final class R {
    public abstract static class styleable {
        /**
         * The index constants below give each attribute's position in this array, for example
         * ad_unit_id at 0 and banner_ad_view_size at 1.
         */
        public static int[] BannerAdView = {2130837540, 2130837569};
        public static int BannerAdView_ad_unit_id = 0;
        public static int BannerAdView_banner_ad_view_size = 1;
        public static int[] ColorStateListItem = {16843173, 16843551, 16844359, 2130837546, 2130837757};

        public static int[] FontFamily = {2130837720, 2130837721, 2130837722, 2130837723, 2130837724, 2130837725, 2130837726};
        public static int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130837718, 2130837727, 2130837728, 2130837729, 2130838042};
        public static int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static int[] GradientColorItem = {16843173, 16844052};
    }
}
