/*
 * Robolectric tests fill VehicleActivity's form from a preset, save it and clear it, then read the
 * stored vehicle back through `AppState.vehicleProfile`. The `pickPreset` helper calls the model
 * picker's item listener directly instead of opening the dropdown. The `click` helper finds a
 * button by its visible text. The "fortisi_vehicle" preferences are what the form loads from and
 * what save and clear change. After each test, the repository singleton is dropped.
 */
package gr.evveren.fortisi.ui

import com.google.android.material.textfield.MaterialAutoCompleteTextView
import app.map.Screens
import app.map.Screens.findText
import app.maps.AppState
import app.station.StationRepository
import gr.evveren.fortisi.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

/** The vehicle profile form: presets, save with its checks, and clearing the stored vehicle. */
@RunWith(RobolectricTestRunner::class)
class VehicleActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun forgetRepository() {
        StationRepository.instance = null
    }

    private fun open() = Robolectric.buildActivity(VehicleActivity::class.java).setup().get()

    private fun VehicleActivity.click(text: Int) = findText(window.decorView, getString(text))!!.performClick()

    /** Picks a preset in the model picker, the first dropdown of the form. */
    private fun VehicleActivity.pickPreset(position: Int) {
        // The model picker is the first `MaterialAutoCompleteTextView` in the view tree; its
        // listener is called with null parent and view, so only the position matters.
        val picker = Screens.views(window.decorView).filterIsInstance<MaterialAutoCompleteTextView>().first()
        picker.onItemClickListener.onItemClick(null, null, position, position.toLong())
    }

    @Test
    fun aPresetFillsTheFormAndSaveStoresTheVehicle() {
        val form = open()
        form.pickPreset(1)
        assertEquals(listOf("BYD Dolphin", "60.4", "11", "88", "15.5", "CCS2"), listOf(form.modelField, form.batteryField, form.acField,
            form.dcField, form.consumptionField, form.connectorDropdown).map { it.text.toString() })
        form.click(R.string.vehicle_save)
        assertEquals(app.getString(R.string.vehicle_saved), ShadowToast.getTextOfLatestToast())
        assertTrue(form.isFinishing)
        val vehicle = AppState.vehicleProfile(app)!!
        assertEquals(listOf("BYD Dolphin", "CCS2"), listOf(vehicle.model, vehicle.connector))
        // The stored sizes come back as doubles, for example 60.4 kWh and 15.5 consumption.
        assertEquals(listOf(60.4, 11.0, 88.0, 15.5), listOf(vehicle.batteryKwh, vehicle.maxAcKw, vehicle.maxDcKw, vehicle.consumption))

        // A second form opened after saving is filled from the stored vehicle; this check covers
        // model, battery, consumption and connector.
        val again = open()
        assertEquals(listOf("BYD Dolphin", "60.4", "15.5", "CCS2"), listOf(again.modelField, again.batteryField,
            again.consumptionField, again.connectorDropdown).map { it.text.toString() })
    }

    @Test
    fun aConsumptionOf50IsRefused() {
        val form = open()
        form.pickPreset(0)
        // A consumption of 50 is refused with a toast; the form stays open and no vehicle is
        // stored.
        form.consumptionField.setText("50")
        form.click(R.string.vehicle_save)
        assertEquals(app.getString(R.string.vehicle_invalid), ShadowToast.getTextOfLatestToast())
        assertFalse(form.isFinishing)
        assertNull(AppState.vehicleProfile(app))
    }

    @Test
    fun clearForgetsTheStoredVehicle() {
        // A vehicle stored directly in "fortisi_vehicle" fills the form when it opens, and clear
        // removes it so no profile is left.
        app.getSharedPreferences("fortisi_vehicle", 0).edit().putString("model", "Fiat").putFloat("battery_kwh", 37.3f).apply()
        val form = open()
        assertEquals("Fiat", form.modelField.text.toString())
        form.click(R.string.vehicle_clear)
        assertEquals(app.getString(R.string.vehicle_cleared), ShadowToast.getTextOfLatestToast())
        assertTrue(form.isFinishing)
        assertNull(AppState.vehicleProfile(app))
    }
}
