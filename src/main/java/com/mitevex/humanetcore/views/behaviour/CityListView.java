/*
 * A view contract for a city list: it takes cities, a selected position and a LocationDataLoader,
 * and can be cleared.
 */
package com.mitevex.humanetcore.views.behaviour;

import com.mitevex.humanetcore.model.City;
import com.mitevex.humanetcore.modules.LocationDataLoader;

import java.util.List;

public interface CityListView {
    void setCityList(List<City> list);
    void setSelectedPosition(int position);
    void setLocationDataLoader(LocationDataLoader locationDataLoader);
    void clear();
}
