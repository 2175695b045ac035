/*
 * Forwards event, user-property and enable calls to a zzef delegate, passing arguments through
 * unchanged and keeping no state besides that delegate.
 */
package analytics;

import android.os.Bundle;

import com.google.android.gms.internal.measurement.zzef;

public class MeasurementBridge {

    private final zzef delegate;

    public MeasurementBridge(zzef delegate) {
        this.delegate = delegate;
    }

    public void logEvent(String event, String data, Bundle parameters) {
        this.delegate.zzz(event, data, parameters);
    }

    public void setUserProperty(String name, String data, Object parameters) {
        // The trailing true is fixed here, so callers have no way to pass another value for that
        // parameter.
        this.delegate.zzO(name, data, parameters, true);
    }

    public final void setMeasurementEnabled(boolean enabled) {
        this.delegate.zzI(enabled);
    }
}
