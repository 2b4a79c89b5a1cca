/*
 * Declares com.valbetec's AppService, which adds nothing to its parent class.
 */
package com.valbetec.service;

public class AppService extends com.mitevex.humanetcore.service.AppService {
}
