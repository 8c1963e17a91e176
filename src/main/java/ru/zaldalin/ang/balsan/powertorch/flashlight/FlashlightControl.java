package ru.zaldalin.ang.balsan.powertorch.flashlight;

/**
 * This interface represents abstract flashlight control.
 */
public interface FlashlightControl {
	/**
	 * Method for turn flashlight on.
	 * 
	 * @return True if flashlight has been turned on, false if it was already
	 *         on or there was a failure
	 */
	boolean turnOn();

	/**
	 * Method for turn flashlight off.
	 * 
	 * @return True if flashlight has been turned off, false if it was already
	 *         off or there was a failure
	 */
	boolean turnOff();

	/**
	 * @return True if flashlight is on, false if flashlight is off
	 */
	boolean isOn();
}
