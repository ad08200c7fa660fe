/*
 * Chooses between speakerphone and earpiece for the app's audio, following wired and Bluetooth
 * headsets, Bluetooth SCO, phone-call state and a proximity sensor. After each change it tells
 * SpeakerStateListeners the speakerphone state. start reads the current headset and call state,
 * registers the headset-plug and phone-state receivers and connects the Bluetooth helper; stop
 * undoes this, so stop must follow a start. Headset and SCO events arrive through
 * BluetoothHeadsetManager callbacks and update the shared flags that canUseProximity reads. While
 * a client sensor listener is set and no headset or forced speaker is active, proximity readings
 * flip the speakerphone and are then forwarded to that listener.
 */
package com.belrazo.core.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;

import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class AudioRouter {
    private static final String TAG = "AudioRouter";

    public interface ScoStateListener {
        public void onScoState(int state);
    }

    public interface SpeakerStateListener {
        public void onSpeakerState(boolean on);
    }

    private final AudioManager audioManager;
    private final TelephonyManager telephonyManager;
    @Nullable
    private final SensorManager sensorManager;
    /**
     * Handler on the constructing thread's Looper, used for the 800 ms delays before sensor
     * registration and SCO start.
     */
    private final Handler handler = new Handler();
    @Nullable
    private final Sensor proximitySensor;
    /**
     * Created in both modes so headset connect and disconnect are tracked; SCO callbacks are wired
     * only when useBluetoothSco is true.
     */
    private final BluetoothHeadsetManager bluetoothHelper;
    private final Context context;
    private final boolean useBluetoothSco;
    private final boolean proximityEnabled;

    private final List<SpeakerStateListener> speakerListeners = new ArrayList<>();
    @Nullable
    private SensorEventListener sensorListener;
    @Nullable
    private AudioAttributes audioAttributes;

    /**
     * Tracks whether proximityListener is currently registered, so registration and unregistration
     * each happen once per change.
     */
    private boolean sensorRegistered = false;

    /**
     * Last seen call state, compared by phoneStateReceiver to spot the end of a call.
     */
    private int callState = TelephonyManager.CALL_STATE_IDLE;
    private boolean wiredHeadsetOn = false;
    private boolean bluetoothHeadsetOn = false;
    private boolean scoAudioOn = false;
    private boolean nearProximity = false;
    /**
     * null means no manual choice; TRUE forces the speakerphone and blocks proximity registration;
     * FALSE is set by forceSpeakerOn(false). proximityListener drops readings for either non-null
     * value.
     */
    @Nullable
    private Boolean speakerOverride = null;

    @Nullable
    private ScoStateListener stateListener = null;

    public AudioRouter(Context context, boolean useBluetoothSco, boolean proximityEnabled) {
        this.context = context;
        this.useBluetoothSco = useBluetoothSco;
        this.proximityEnabled = proximityEnabled;

        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
        sensorManager =
                (SensorManager) (this.context.getSystemService(Context.SENSOR_SERVICE));

        if (null != sensorManager) {
            proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        } else {
            proximitySensor = null;
        }

        // SCO mode puts the audio manager in communication mode for the router's lifetime; stop
        // restores normal mode only in this case.
        if (useBluetoothSco) {
            bluetoothHelper =
                    new BluetoothHeadsetManager(this.context, headsetListener, scoListener);
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        } else {
            bluetoothHelper = new BluetoothHeadsetManager(this.context, headsetListener, null);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build();
        }

        // Routing starts on the earpiece; start(true) can turn the speakerphone on afterwards.
        setSpeakerOn(false);
    }

    private boolean canUseProximity() {
        // Only a forced-on speaker blocks proximity here; a FALSE override still passes.
        return !Boolean.TRUE.equals(speakerOverride) && !bluetoothHeadsetOn && !wiredHeadsetOn;
    }

    /**
     * Brings sensor registration in line with the current state. It registers when proximity is
     * usable and a client listener exists; otherwise it unregisters and resets nearProximity.
     */
    private void updateSensorRegistration() {
        if (null == sensorManager || null == proximitySensor) {
            return;
        }

        if (canUseProximity() && null != sensorListener) {
            if (sensorRegistered) {
                return;
            }

            if (null == sensorListener) {
                return;
            }

            // The 400000 µs period asks for a reading about every 0.4 s. A false result from
            // registerListener leaves sensorRegistered false, so the next update tries again.
            Log.d(TAG, "register sensor event listener");

            // sampling period in microseconds
            sensorRegistered = sensorManager.registerListener(proximityListener, proximitySensor,
                    400000);
        } else {
            if (!sensorRegistered) {
                return;
            }

            Log.d(TAG, "unregister sensor event listener");
            sensorManager.unregisterListener(proximityListener);
            sensorRegistered = false;
            nearProximity = false;
        }
    }

    public void removeListener(SpeakerStateListener listener) {
        speakerListeners.remove(listener);
    }

    public void notifySpeakerState() {
        // Reports the actual audio manager state rather than the last requested one.
        boolean on = audioManager.isSpeakerphoneOn();
        // Iterating a copy lets a listener add or remove listeners from inside its callback
        // without a ConcurrentModificationException.
        List<SpeakerStateListener> copy = new ArrayList<>(speakerListeners);
        for (SpeakerStateListener listener : copy) {
            listener.onSpeakerState(on);
        }
    }

    public void addListener(SpeakerStateListener listener) {
        speakerListeners.add(listener);
    }

    public void start(boolean enableSpeakerOnStarted) {
        Log.d(TAG, "start...");

        // Seeds the flags from the audio and telephony managers before the receivers take over
        // updating them.
        wiredHeadsetOn = audioManager.isWiredHeadsetOn();
        callState = telephonyManager.getCallState();

        context.registerReceiver(headsetPlugReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        context.registerReceiver(phoneStateReceiver,
                new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));

        BluetoothHeadsetManager helper = bluetoothHelper;
        if (null != helper) {
            // Connecting asks for the headset profile proxy; headset callbacks arrive later and
            // may change routing.
            helper.connect();
        }

        if (enableSpeakerOnStarted) {
            setSpeakerOn(true);
        }
    }

    /**
     * true drops any SCO link so audio leaves the headset for the speakerphone; false brings SCO
     * back when a Bluetooth headset is connected. Either way the choice is stored as an override
     * and sensor registration is recomputed; forcing on, for example, unregisters the proximity
     * sensor.
     */
    public void forceSpeakerOn(boolean force) {
        Log.d(TAG, "forceSpeakerOn: " + force);

        if (force) {
            if (scoAudioOn) {
                Log.d(TAG, "forceSpeakerOn: setBluetoothScoOn false");
                audioManager.setBluetoothScoOn(false);
                audioManager.stopBluetoothSco();
            }
        } else {
            if (bluetoothHeadsetOn) {
                Log.d(TAG, "forceSpeakerOn: startBluetoothSco...");
                audioManager.startBluetoothSco();
            }
        }
        speakerOverride = force;
        setSpeakerOn(force);
        updateSensorRegistration();
    }

    private void setSpeakerOn(boolean speakerOn) {
        Log.d(TAG, "setSpeakerOn: " + speakerOn);

        // Writes only on a change but always notifies, so listeners hear the state even when
        // nothing moved.
        if (audioManager.isSpeakerphoneOn() != speakerOn) {
            audioManager.setSpeakerphoneOn(speakerOn);
        }

        notifySpeakerState();
    }

    public void stop() {
        Log.d(TAG, "stop...");

        // Listeners are cleared first, so the setSpeakerOn(false) below notifies nobody.
        speakerListeners.clear();
        stateListener = null;
        wiredHeadsetOn = false;

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, which is why stop needs a prior start.
        context.unregisterReceiver(headsetPlugReceiver);
        context.unregisterReceiver(phoneStateReceiver);

        if (null != bluetoothHelper) {
            audioManager.setBluetoothScoOn(false);
            audioManager.stopBluetoothSco();

            bluetoothHelper.release();
            scoAudioOn = false;
            bluetoothHeadsetOn = false;
        }

        speakerOverride = null;
        setSpeakerOn(false);

        // With the client listener gone, updateSensorRegistration unregisters the proximity
        // sensor.
        sensorListener = null;
        updateSensorRegistration();

        if (useBluetoothSco) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
    }

    public boolean isSpeakerOn() {
        return audioManager.isSpeakerphoneOn();
    }

    public void setStateListener(@Nullable ScoStateListener listener) {
        this.stateListener = listener;
    }

    /**
     * Ignored when proximity is disabled or the device has no proximity sensor. Setting a listener
     * registers the sensor after an 800 ms delay, while clearing it unregisters at once. If the
     * listener is cleared within those 800 ms, the delayed update finds it null and registers
     * nothing.
     */
    public void setSensorListener(@Nullable SensorEventListener listener) {
        if (!proximityEnabled) {
            return;
        }

        if (null == proximitySensor) {
            return;
        }

        this.sensorListener = listener;
        if (null != listener) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateSensorRegistration();
                }
            }, 800);

        } else {
            updateSensorRegistration();
        }
    }

    @Nullable
    private final BluetoothHeadsetManager.HeadsetListener headsetListener =
            new BluetoothHeadsetManager.HeadsetListener() {
                @Override
                public void onHeadsetDisconnected() {
                    Log.d(TAG, "Bluetooth HeadSet disconnected");
                    // Guards on bluetoothHeadsetOn make repeated connect or disconnect reports
                    // harmless, since both the profile proxy and the state broadcast can report
                    // the same change.
                    if (!bluetoothHeadsetOn) {
                        return;
                    }
                    bluetoothHeadsetOn = false;
                    scoAudioOn = false;
                    // SCO is driven only in SCO mode; notification and re-registration run in both
                    // modes so proximity can resume once the headset is gone.
                    if (useBluetoothSco) {
                        audioManager.setBluetoothScoOn(false);
                        audioManager.stopBluetoothSco();
                    }
                    notifySpeakerState();
                    updateSensorRegistration();
                }

                @Override
                public void onHeadsetConnected() {
                    Log.d(TAG, "Bluetooth HeadSet connected");
                    if (bluetoothHeadsetOn) {
                        return;
                    }

                    bluetoothHeadsetOn = true;

                    // The speakerphone goes off at once and SCO starts after 800 ms; routing to
                    // the headset is completed in onScoConnected.
                    if (useBluetoothSco) {
                        setSpeakerOn(false);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(TAG, "startBluetoothSco...");
                                audioManager.startBluetoothSco();
                            }
                        }, 800);
                    }
                    // A connected headset makes canUseProximity false, so this unregisters the
                    // sensor.
                    updateSensorRegistration();
                }
            };

    /**
     * Passed to the Bluetooth helper only in SCO mode, so these callbacks run only then.
     */
    @Nullable
    private final BluetoothHeadsetManager.ScoListener scoListener =
            new BluetoothHeadsetManager.ScoListener() {
                @Override
                public void onScoDisconnected() {
                    Log.d(TAG, "Bluetooth SCO audio disconnected");
                    scoAudioOn = false;
                    if (null != stateListener) {
                        // State 0 reports SCO down and 1 reports it up to the single
                        // ScoStateListener.
                        stateListener.onScoState(0);
                    }
                    notifySpeakerState();
                }

                @Override
                public void onScoConnected() {
                    Log.d(TAG, "Bluetooth SCO audio connected");
                    scoAudioOn = true;
                    // A live SCO link cancels any manual override and sends audio to the headset
                    // instead of the speakerphone.
                    speakerOverride = null;
                    setSpeakerOn(false);
                    audioManager.setBluetoothScoOn(true);

                    if (null != stateListener) {
                        stateListener.onScoState(1);
                    }
                    notifySpeakerState();
                }
            };

    private final SensorEventListener proximityListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (null == sensorListener) {
                return;
            }

            if (Sensor.TYPE_PROXIMITY != event.sensor.getType()) {
                return;
            }

            // Any override or a wired or Bluetooth headset freezes routing, so the reading is
            // dropped and not forwarded.
            if (null != speakerOverride ||
                    bluetoothHeadsetOn ||
                    wiredHeadsetOn) {
                return;
            }

            if (!canUseProximity()) {
                return;
            }

            // a reading of zero means something is close to the sensor
            float[] values = event.values;
            nearProximity = values[0] == 0.0F;
            Log.d(TAG, "Proximity near: {}", nearProximity);

            // Near turns the speakerphone off so audio comes from the earpiece; far turns it back
            // on. The client is told afterwards, so AudioPlayer pauses with the route already
            // switched.
            setSpeakerOn(!nearProximity);
            sensorListener.onSensorChanged(event);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            if (null == sensorListener) {
                return;
            }

            sensorListener.onAccuracyChanged(sensor, accuracy);
        }
    };

    private final BroadcastReceiver phoneStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
                return;
            }
            int state = telephonyManager.getCallState();
            // At the end of a call, moving from ringing or off-hook to idle, SCO routing is turned
            // back on if the link is still up.
            if (TelephonyManager.CALL_STATE_IDLE == state && TelephonyManager.CALL_STATE_IDLE != callState) {
                if (scoAudioOn) {
                    audioManager.setBluetoothScoOn(true);
                }
            }
            callState = state;
        }
    };

    private final BroadcastReceiver headsetPlugReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
                return;
            }

            // The plug broadcast carries state 1 for plugged and 0 for unplugged; name and
            // microphone are only logged.
            int state = intent.getIntExtra("state", 0);
            String name = intent.getStringExtra("name");
            int microphone = intent.getIntExtra("microphone", 0);

            Log.d(TAG, "wired headset(name=" + name + ", microphone=" + microphone
                    + ") plugged state update to " + state);

            wiredHeadsetOn = (1 == state);

            // Plugging in clears any override and moves audio off the speakerphone. Unplugging
            // leaves the speakerphone as it is but re-enables proximity through the update below.
            if (wiredHeadsetOn) {
                Log.d(TAG, "wired headset plugged");
                speakerOverride = null;
                setSpeakerOn(false);
            }

            notifySpeakerState();
            updateSensorRegistration();
        }
    };
}
