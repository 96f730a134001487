package com.amazon.myhabit.pojos;

import java.util.Map;

/** POJO response for the ScheduledContent service */
public class ScheduledContentResponse {

    public Map<String, ScheduledBanner.ScheduledBannerTypes> banners;
    public Map<String, ScheduledEventTileData.ScheduledEventTileTypes> atwidgets;

}
