/*
 * Empty marker type that view classes can implement; it declares no methods.
 */
package com.mitevex.humanetcore.views;

public interface BaseView {

}
