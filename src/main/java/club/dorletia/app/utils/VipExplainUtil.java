/*
 * Builds the benefit cards for each membership tier as lists of VipExplain items, each holding a
 * drawable resource id as its logo plus a title and body read from string resources through the
 * given Context. The four static methods share no state, and each call returns a new ArrayList.
 * The tiers build on one another. Levels 0 and 1 hold the same three cards and differ only in the
 * suffix appended to the last two titles. Level 2 appends three more cards, and level 3 appends
 * one more after those.
 */
package club.dorletia.app.utils;

import android.content.Context;

import club.dorletia.app.R;
import club.dorletia.app.bean.VipExplain;

import java.util.ArrayList;
import java.util.List;

/**
 * A stateless helper: every method is static and only reads resources, so no instance is needed.
 */
public class VipExplainUtil
{
    /**
     * 非VIP会员 权益说明
     *
     *
     * @param context   Context
     * @return  List<VipExplain>
     */
    public static List<VipExplain> getVip0ExplainList(Context context)
    {
        // The list keeps insertion order, so callers receive the cards in the order they are added
        // below.
        List<VipExplain> mVipExplainList = new ArrayList<>();
        // A fresh VipExplain is created for every card. Reusing one object would make every list
        // slot point at the same instance, and each card would carry the last values set.
        VipExplain vipExplain = new VipExplain();
        // The logo is stored as a drawable resource id, not a loaded image, so the caller decides
        // how to load it.
        vipExplain.setLogo(R.drawable.ic_view_avatar_1);
        vipExplain.setTitle(context.getResources().getString(R.string.text_view_avatar_1_title));
        vipExplain.setBody(context.getResources().getString(R.string.text_view_avatar_1_body));
        mVipExplainList.add(vipExplain);

        vipExplain = new VipExplain();
        vipExplain.setLogo(R.drawable.ic_view_information_1);
        // The suffix is concatenated with no separator, so any spacing must live in the string
        // resources themselves. The limit-day suffix is what sets level 0 apart from level 1.
        vipExplain.setTitle(context.getResources().getString(R.string.text_view_information_1_title) + context.getResources().getString(R.string.text_limit_day));
        vipExplain.setBody(context.getResources().getString(R.string.text_view_information_1_body));
        mVipExplainList.add(vipExplain);

        vipExplain = new VipExplain();
        vipExplain.setLogo(R.drawable.ic_view_other_videos);
        vipExplain.setTitle(context.getResources().getString(R.string.text_view_other_videos_1_title) + context.getResources().getString(R.string.text_limit_day));
        vipExplain.setBody(context.getResources().getString(R.string.text_view_other_videos_1_body));
        mVipExplainList.add(vipExplain);

        // Returns 3 cards: avatar, information and other videos.
        return mVipExplainList;
    }

    /**
     * VIP1会员 权益说明
     *
     *
     * @param context   Context
     * @return  List<VipExplain>
     */
    public static List<VipExplain> getVip1ExplainList(Context context)
    {
        // Builds the same three cards as level 0, in the same order. Only the suffix on the second
        // and third titles changes.
        List<VipExplain> mVipExplainList = new ArrayList<>();
        VipExplain vipExplain = new VipExplain();
        vipExplain.setLogo(R.drawable.ic_view_avatar_1);
        vipExplain.setTitle(context.getResources().getString(R.string.text_view_avatar_1_title));
        vipExplain.setBody(context.getResources().getString(R.string.text_view_avatar_1_body));
        mVipExplainList.add(vipExplain);

        vipExplain = new VipExplain();
        vipExplain.setLogo(R.drawable.ic_view_information_1);
        // Uses the unlimited suffix instead of the limit-day one used at level 0.
        vipExplain.setTitle(context.getResources().getString(R.string.text_view_information_1_title) + context.getResources().getString(R.string.text_unlimited));
        vipExplain.setBody(context.getResources().getString(R.string.text_view_information_1_body));
        mVipExplainList.add(vipExplain);

        vipExplain = new VipExplain();
        vipExplain.setLogo(R.drawable.ic_view_other_videos);
        vipExplain.setTitle(context.getResources().getString(R.string.text_view_other_videos_1_title) + context.getResources().getString(R.string.text_unlimited));
        vipExplain.setBody(context.getResources().getString(R.string.text_view_other_videos_1_body));
        mVipExplainList.add(vipExplain);

        return mVipExplainList;
    }

    /**
     * VIP2会员 权益说明
     *
     *
     * @param context   Context
     * @return  List<VipExplain>
     */
    public static List<VipExplain> getVip2ExplainList(Context context)
    {
        // Starts with the three level 1 cards, built the same way, then appends three more for 6
        // in total.
        List<VipExplain> mVipExplainList = new ArrayList<>();
        VipExplain vipExplain = new VipExplain();

        vipExplain.setLogo(R.drawable.ic_view_avatar_1);
        vipExplain.setTitle(context.getResources().getString(R.string.text_view_avatar_1_title));
        vipExplain.setBody(context.getResources().getString(R.string.text_view_avatar_1_body));
        mVipExplainList.add(vipExplain);

        vipExplain = new VipExplain();
        vipExplain.setLogo(R.drawable.ic_view_information_1);
        vipExplain.setTitle(context.getResources().getString(R.string.text_view_information_1_title) + context.getResources().getString(R.string.text_unlimited));
        vipExplain.setBody(context.getResources().getString(R.string.text_view_information_1_body));
        mVipExplainList.add(vipExplain);

        vipExplain = new VipExplain();
        vipExplain.setLogo(R.drawable.ic_view_other_videos);
        vipExplain.setTitle(context.getResources().getString(R.string.text_view_other_videos_1_title) + context.getResources().getString(R.string.text_unlimited));
        vipExplain.setBody(context.getResources().getString(R.string.text_view_other_videos_1_body));
        mVipExplainList.add(vipExplain);

        // From here on, cards take their titles straight from resources with no suffix.
        vipExplain = new VipExplain();
        vipExplain.setLogo(R.drawable.ic_accurate_gifts);
        vipExplain.setTitle(context.getResources().getString(R.string.text_accurate_gifts_1_title));
        vipExplain.setBody(context.getResources().getString(R.string.text_accurate_gifts_1_body));
        mVipExplainList.add(vipExplain);

        // This is the fifth card, at index 4.
        vipExplain = new VipExplain();
        vipExplain.setLogo(R.drawable.ic_enhanced_push);
        vipExplain.setTitle(context.getResources().getString(R.string.text_enhanced_push_1_title));
        vipExplain.setBody(context.getResources().getString(R.string.text_enhanced_push_1_body));
        mVipExplainList.add(vipExplain);

        vipExplain = new VipExplain();
        vipExplain.setLogo(R.drawable.ic_value_coins);
        vipExplain.setTitle(context.getResources().getString(R.string.text_value_coins_1_title));
        vipExplain.setBody(context.getResources().getString(R.string.text_value_coins_1_body));
        mVipExplainList.add(vipExplain);

        return mVipExplainList;
    }

    /**
     * VIP3会员 权益说明
     *
     *
     * @param context   Context
     * @return  List<VipExplain>
     */
    public static List<VipExplain> getVip3ExplainList(Context context)
    {
        // Repeats the six level 2 cards and adds a seventh. Nothing is shared between methods, so
        // changing a common card means editing it in every method that builds it.
        List<VipExplain> mVipExplainList = new ArrayList<>();
        VipExplain vipExplain = new VipExplain();

        vipExplain.setLogo(R.drawable.ic_view_avatar_1);
        vipExplain.setTitle(context.getResources().getString(R.string.text_view_avatar_1_title));
        vipExplain.setBody(context.getResources().getString(R.string.text_view_avatar_1_body));
        mVipExplainList.add(vipExplain);

        vipExplain = new VipExplain();
        vipExplain.setLogo(R.drawable.ic_view_information_1);
        vipExplain.setTitle(context.getResources().getString(R.string.text_view_information_1_title) + context.getResources().getString(R.string.text_unlimited));
        vipExplain.setBody(context.getResources().getString(R.string.text_view_information_1_body));
        mVipExplainList.add(vipExplain);

        vipExplain = new VipExplain();
        vipExplain.setLogo(R.drawable.ic_view_other_videos);
        vipExplain.setTitle(context.getResources().getString(R.string.text_view_other_videos_1_title) + context.getResources().getString(R.string.text_unlimited));
        vipExplain.setBody(context.getResources().getString(R.string.text_view_other_videos_1_body));
        mVipExplainList.add(vipExplain);

        vipExplain = new VipExplain();
        vipExplain.setLogo(R.drawable.ic_accurate_gifts);
        vipExplain.setTitle(context.getResources().getString(R.string.text_accurate_gifts_1_title));
        vipExplain.setBody(context.getResources().getString(R.string.text_accurate_gifts_1_body));
        mVipExplainList.add(vipExplain);

        vipExplain = new VipExplain();
        vipExplain.setLogo(R.drawable.ic_enhanced_push);
        vipExplain.setTitle(context.getResources().getString(R.string.text_enhanced_push_1_title));
        vipExplain.setBody(context.getResources().getString(R.string.text_enhanced_push_1_body));
        mVipExplainList.add(vipExplain);

        vipExplain = new VipExplain();
        vipExplain.setLogo(R.drawable.ic_value_coins);
        vipExplain.setTitle(context.getResources().getString(R.string.text_value_coins_1_title));
        vipExplain.setBody(context.getResources().getString(R.string.text_value_coins_1_body));
        mVipExplainList.add(vipExplain);

        // The card only level 3 gets, placed last at index 6.
        vipExplain = new VipExplain();
        vipExplain.setLogo(R.drawable.ic_vip_car);
        vipExplain.setTitle(context.getResources().getString(R.string.text_vip_car_1_title));
        vipExplain.setBody(context.getResources().getString(R.string.text_vip_car_1_body));
        mVipExplainList.add(vipExplain);

        // Returns 7 cards.
        return mVipExplainList;
    }

}
