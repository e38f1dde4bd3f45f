package gr.evveren.fortisi.car;

import androidx.car.app.m_2;

/** The Android Auto service entry point. */
public final class FortisiCarService extends m_2 {
}
