/*
 * Binds BaseAutoCompleteAdapter to City; all of its behaviour comes from the base class.
 */
package com.mitevex.humanetcore.views.adapters.location;

import com.mitevex.humanetcore.model.City;
import com.mitevex.humanetcore.views.adapters.BaseAutoCompleteAdapter;

public class CityAutoCompleteAdapter extends BaseAutoCompleteAdapter<City> {

}
