/*
 * Singleton holding the game balance; setBalance notifies Observable observers with each new
 * value.
 */
package com.mitevex.humanetcore;

import java.util.Observable;

public class GameBalanceValue extends Observable{

    private float mBalance;

    private static volatile GameBalanceValue sInstance;

    /**
     * Double-checked locking; the local copy saves a second volatile read once the instance
     * exists.
     */
    public static GameBalanceValue getInstance() {
        GameBalanceValue localInstance = sInstance;
        if (localInstance == null) {
            synchronized (GameBalanceValue.class) {
                localInstance = sInstance;
                if (localInstance == null) {
                    sInstance = localInstance = new GameBalanceValue();
                }
            }
        }
        return localInstance;
    }

    public void setBalance(float balance) {
        mBalance = balance;
        // Without setChanged, notifyObservers skips every observer.
        setChanged();
        notifyObservers(balance);
    }

    /**
     * Needs getInstance to have run first.
     */
    public static float get() {
        return sInstance.mBalance;
    }
}
