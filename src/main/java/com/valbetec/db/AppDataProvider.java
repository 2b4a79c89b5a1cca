/*
 * Application-specific data provider that adds nothing to the shared DataProvider base.
 */
package com.valbetec.db;

import com.mitevex.humanetcore.db.DataProvider;

public class AppDataProvider extends DataProvider {

}
