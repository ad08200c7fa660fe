/*
 * Watches the Bluetooth headset profile and the SCO audio state and turns their changes into
 * HeadsetListener and ScoListener callbacks. The adapter is taken only when the BLUETOOTH
 * permission is granted; without it, connect and release do nothing beyond resetting fields.
 * connect requests the headset profile proxy asynchronously and, when a ScoListener is present,
 * registers for SCO updates. Once profileListener gets the proxy, it registers for connection
 * changes and reports an already connected device. release unregisters what connect and the proxy
 * callback registered and closes the proxy, while the connected flag makes a proxy that arrives
 * after release get closed at once.
 */
package com.belrazo.core.audio;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import com.belrazo.util.Log;

final class BluetoothHeadsetManager {
    private static final String TAG = "BluetoothHeadsetManager";

    public interface ScoListener {
        public void onScoDisconnected();

        public void onScoConnected();
    }

    public interface HeadsetListener {
        public void onHeadsetDisconnected();

        public void onHeadsetConnected();
    }

    /**
     * null when the permission is missing, which turns every Bluetooth step into a no-op.
     */
    private final BluetoothAdapter bluetoothAdapter;
    private final Context context;
    @Nullable
    private ScoListener scoListener = null;
    @Nullable
    private HeadsetListener headsetListener = null;

    /**
     * Non-null exactly while headsetStateReceiver is registered; release and onServiceDisconnected
     * rely on this pairing.
     */
    private BluetoothHeadset headset = null;
    /**
     * Last SCO state from the broadcast, reset to disconnected by release.
     */
    private int scoState = AudioManager.SCO_AUDIO_STATE_DISCONNECTED;
    /**
     * Set by connect and cleared by release, so onServiceConnected can tell whether the proxy is
     * still wanted.
     */
    private boolean connected = false;

    public BluetoothHeadsetManager(Context context,
                            @Nullable BluetoothHeadsetManager.HeadsetListener headsetListener,
                            @Nullable BluetoothHeadsetManager.ScoListener scoListener) {
        this.context = context;
        this.headsetListener = headsetListener;
        this.scoListener = scoListener;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH)
                == PackageManager.PERMISSION_GRANTED) {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        } else {
            bluetoothAdapter = null;
        }
    }

    public void release() {
        connected = false;
        if (null != bluetoothAdapter) {
            // The SCO receiver is unregistered under the same condition connect used to register
            // it.
            if (null != scoListener) {
                context.unregisterReceiver(scoStateReceiver);
            }
            if (null != headset) {
                context.unregisterReceiver(headsetStateReceiver);
                bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, headset);
                headset = null;
            }
        }
        scoState = AudioManager.SCO_AUDIO_STATE_DISCONNECTED;
    }

    public void connect() {
        if (null != bluetoothAdapter) {
            connected = true;
            bluetoothAdapter.getProfileProxy(context, profileListener, BluetoothProfile.HEADSET);

            if (null != scoListener) {
                context.registerReceiver(scoStateReceiver,
                        new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED));
            }
        }
    }

    private final BluetoothProfile.ServiceListener profileListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            if (BluetoothProfile.HEADSET == profile) {
                Log.d(TAG, "onServiceConnected: HEADSET, " + proxy);
                // The proxy is delivered asynchronously; if release ran in between, it is closed
                // and not kept.
                if (!connected) {
                    bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, proxy);
                    return;
                }
                // Registering only when no proxy is held avoids a second registration if the
                // service connects again.
                if (headset == null) {
                    context.registerReceiver(headsetStateReceiver, new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED));
                }
                headset = (BluetoothHeadset) proxy;
                // Reports a headset that was connected before the proxy arrived, since no
                // connection broadcast would follow for it.
                if (!headset.getConnectedDevices().isEmpty()) {
                    if (null != headsetListener) {
                        headsetListener.onHeadsetConnected();
                    }
                }
            } else {
                Log.d(TAG, "onServiceConnected, profile=" + profile + ", " + proxy);
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            if (profile == BluetoothProfile.HEADSET) {
                Log.d(TAG, "onServiceDisconnected: HEADSET");
                if (null != headset) {
                    context.unregisterReceiver(headsetStateReceiver);
                    headset = null;
                }
                // Reported even if no device was connected; AudioRouter's bluetoothHeadsetOn guard
                // absorbs the extra call.
                if (null != headsetListener) {
                    headsetListener.onHeadsetDisconnected();
                }
            } else {
                Log.d(TAG, "onServiceDisconnected: " + profile);
            }
        }
    };

    private final BroadcastReceiver scoStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED.equals(intent.getAction())) {
                return;
            }

            // A missing extra defaults to disconnected; the previous state is only logged.
            scoState = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_DISCONNECTED);
            int previousScoState = intent.getIntExtra(
                    AudioManager.EXTRA_SCO_AUDIO_PREVIOUS_STATE, AudioManager.SCO_AUDIO_STATE_DISCONNECTED);
            Log.i(TAG, "SCO audio state updates from " + previousScoState + " to " + scoState);

            // Connecting and any other intermediate state fall through without a callback; an
            // error is reported as a disconnect.
            if (AudioManager.SCO_AUDIO_STATE_CONNECTED == scoState) {
                if (null != scoListener) {
                    scoListener.onScoConnected();
                }
            } else if (AudioManager.SCO_AUDIO_STATE_DISCONNECTED == scoState ||
                    AudioManager.SCO_AUDIO_STATE_ERROR == scoState) {
                if (null != scoListener) {
                    scoListener.onScoDisconnected();
                }
            }
        }
    };

    private final BroadcastReceiver headsetStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {
                return;
            }

            int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
            int previousState = intent.getIntExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, BluetoothProfile.STATE_DISCONNECTED);
            Log.i(TAG, "headset profile connection state updates from " + previousState + " to " + state);

            // Only fully connected and fully disconnected states reach the listener; connecting
            // and disconnecting are ignored.
            if (BluetoothProfile.STATE_CONNECTED == state) {
                if (null != headsetListener) {
                    headsetListener.onHeadsetConnected();
                }
            } else if (BluetoothProfile.STATE_DISCONNECTED == state) {
                if (null != headsetListener) {
                    headsetListener.onHeadsetDisconnected();
                }
            }
        }
    };
}
