package app.map;

import android.content.Intent;
import android.os.RemoteException;

import androidx.car.app.IStartCarApp;
import androidx.car.app.notification.CarAppNotificationBroadcastReceiver;

/**
 * Copy of library code kept out of the build: the androidx.car.app RemoteUtils call
 * (IStartCarApp.startCarApp) that the release build merged into MarkerClickHandler. Moved here
 * unchanged; the car app library makes this call itself.
 */
public final class MarkerClickHandlerCopy implements androidx.car.app.utils.c_2 {
    public final Object service;
    public final Object argument;
    public MarkerClickHandlerCopy(Object service, Object argument) {
        this.service = service;
        this.argument = argument;
    }
    
    @Override
    public Object call() throws RemoteException {
        int receiverFlag = CarAppNotificationBroadcastReceiver.a;
        ((IStartCarApp)this.service).startCarApp((Intent)this.argument);
        return null;
    }
}
