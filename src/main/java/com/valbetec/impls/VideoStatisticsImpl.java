/*
 * Fills a VideoStatistic with an asset image path and a title string resource according to the
 * video type. Related types share one entry: both alien look types, all four DIY types, and both
 * crowd types, while vlog and news have their own. Any other type falls through the switch
 * unchanged. The passed object is modified in place and returned.
 */
package com.valbetec.impls;

import com.valbetec.R;
import com.mitevex.humanetcore.model.VideoStatistic;
import com.mitevex.humanetcore.model.enums.VideoType;

public class VideoStatisticsImpl implements VideoStatistic.VideoStatisticDelegator {
    @Override
    public VideoStatistic create(VideoStatistic statistic, VideoType type, int itemIntField) {
        // A null type throws NullPointerException here, since switching on an enum calls
        // ordinal().
        switch (type) {
            case ALIEN_LOOK_CHALLENGE:
            case ALIEN_LOOK_TASK: {
                statistic.setImageResId("assets://statistics/alien_look.png");
                statistic.setTitleResId(R.string.menu_alien_look);
                break;
            }
            case DIY_ASK_ITEM:
            case DIY_ASK_SKILL:
            case DIY_SHARE_ITEM:
            case DIY_SHARE_SKILL: {
                statistic.setImageResId("assets://statistics/diy.png");
                statistic.setTitleResId(R.string.diy_title);
                break;
            }
            case CROWD_ASK:
            case CROWD_GIVE: {
                statistic.setImageResId("assets://statistics/crowd.png");
                statistic.setTitleResId(R.string.crowd);
                break;
            }
            case VLOG: {
                statistic.setImageResId("assets://statistics/vlog.png");
                statistic.setTitleResId(R.string.online_tab_vlog);
                break;
            }
            case NEWS: {
                statistic.setImageResId("assets://statistics/news.png");
                statistic.setTitleResId(R.string.online_tab_news);
                break;
            }
        }
        return statistic;
    }
}
