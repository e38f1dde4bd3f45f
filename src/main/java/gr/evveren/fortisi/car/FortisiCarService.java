package gr.evveren.fortisi.car;

import androidx.car.app.CarAppService;
import androidx.car.app.Session;
import androidx.car.app.validation.HostValidator;

/** The Android Auto service entry point. */
public final class FortisiCarService extends CarAppService {

    /** Only the car hosts of the library's allowlist may bind. */
    @Override
    public HostValidator createHostValidator() {
        return new HostValidator.Builder(getApplicationContext())
                .addAllowedHosts(androidx.car.app.R.array.hosts_allowlist_sample)
                .build();
    }

    @Override
    public Session onCreateSession() {
        return new FortisiSession();
    }
}
