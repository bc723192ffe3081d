/*
 * Resolves coordinates to an AddressHolder on a worker thread and hands the answer to the caller's
 * SingleObserver on the main looper. After start, getAddress queues a Request, and one
 * RequestSender thread takes the queued requests one at a time, newest first. Each lookup rounds
 * the coordinates to five decimals and reads the local database. When that gives an empty holder
 * it asks the platform Geocoder and stores a successful result back. Requests queued before start
 * or after stop are dropped without any callback.
 */
package com.pelritec.core.tools;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.pelritec.core.android.holder.AddressHolder;
import com.pelritec.core.db.MainDBAdapter;
import com.prilevel.androidtools.tools.Locker;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

public class AddressResolver {
    /**
     * Worker thread that owns the queue; it is null until start, and start replaces it with a
     * fresh thread whenever it finds it closed.
     */
    private AddressResolver.RequestSender _requestSender;

    public AddressResolver() {
    }

    public void start() {
        // Calling start again while the thread is running does nothing, so repeated calls do not
        // create a second sender.
        if (this._requestSender == null || this._requestSender.isClosed()) {
            this._requestSender = new AddressResolver.RequestSender();
            this._requestSender.start();
        }

    }

    public void stop() {
        // Sets the closed flag and wakes the thread so its loop ends; requests still queued are
        // left unanswered.
        this._requestSender.close();
    }

    public void getAddress(AddressResolver.Request request) {
        if (this._requestSender != null && !this._requestSender.isClosed()) {
            this._requestSender.send(request);
        }

    }

    /**
     * Asks the Geocoder for at most one result. An IOException, an empty list or an empty holder
     * all end as an IOException error, and only a success is saved.
     */
    private Single<AddressHolder> getAddressFromGeocode(final Context context, final double latRounded, final double lngRounded) {
        return Single.create(new SingleOnSubscribe<AddressHolder>() {
            public void subscribe(SingleEmitter<AddressHolder> e) {
                Geocoder geocoder = new Geocoder(context);
                List<Address> addresses = null;

                try {
                    addresses = geocoder.getFromLocation(latRounded, lngRounded, 1);
                } catch (IOException ex) {
                    ;
                }

                if (addresses != null && addresses.size() > 0) {
                    AddressHolder address = new AddressHolder(latRounded, lngRounded, addresses.get(0));
                    if (address.isEmpty()) {
                        e.onError(new IOException());
                    } else {
                        e.onSuccess(address);
                    }
                } else {
                    e.onError(new IOException());
                }

            }
        }).doOnSuccess(new Consumer<AddressHolder>() {
            public void accept(AddressHolder address) {
                try {
                    // Saving errors are swallowed, so a geocoded address still reaches the caller
                    // even if the database write fails.
                    MainDBAdapter.getInstance().createRecordAddress(address);
                } catch (Exception ex) {
                    ;
                }

            }
        });
    }

    /**
     * Database first, Geocoder second, both keyed by the rounded pair so a stored record matches
     * later lookups. delaySubscription starts the whole chain delay milliseconds later on a new
     * thread, and results are observed on the main thread.
     */
    private Single<AddressHolder> getAddress(final Context context, double lat, double lng, int delay) {
        final double latRounded = this.round(lat);
        final double lngRounded = this.round(lng);
        return Single.create(new SingleOnSubscribe<AddressHolder>() {
            public void subscribe(SingleEmitter<AddressHolder> e) {
                e.onSuccess(MainDBAdapter.getInstance().getAddress(latRounded, lngRounded));
            }
        }).flatMap(new Function<AddressHolder, SingleSource<? extends AddressHolder>>() {
            public SingleSource<? extends AddressHolder> apply(AddressHolder address) {
                // An empty holder from the database means there is no stored record for these
                // coordinates.
                return address.isEmpty() ? AddressResolver.this.getAddressFromGeocode(context, latRounded, lngRounded) : Single.just(address);
            }
        }).delaySubscription(delay, TimeUnit.MILLISECONDS, Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }

    private void getAddress(Context context, double lat, double lng, int delay, SingleObserver<AddressHolder> onAnswer) {
        try {
            // blockingGet waits on the RequestSender thread, which is why requests run strictly
            // one after another; an error from either source lands in the catch.
            AddressHolder address = this.getAddress(context, lat, lng, delay).blockingGet();
            // This exception is only passed on if address is null, which a successful blockingGet
            // does not return.
            this.showAnswer(onAnswer, address, new NullPointerException());
        } catch (Exception ex) {
            this.showAnswer(onAnswer, null, ex);
        }

    }

    private void showAnswer(final SingleObserver<AddressHolder> onAnswer, final AddressHolder address, final Exception e) {
        (new Handler(Looper.getMainLooper())).post(new Runnable() {
            public void run() {
                if (address != null) {
                    onAnswer.onSuccess(address);
                } else {
                    onAnswer.onError(e);
                }

            }
        });
    }

    private double round(double number) {
        // Keeps five decimals. For example, 55.7558261 becomes 5575582.61, rounds to 5575583 and
        // returns 55.75583, so points about a metre apart share one lookup key.
        return Math.round(number * 100000.0D) / 100000.0D;
    }

    private class RequestSender extends Thread {
        /**
         * The copy-on-write list lets send add from caller threads while the loop reads and
         * removes without extra locking.
         */
        private List<AddressResolver.Request> _requests;
        /**
         * The loop calls lock when the queue is empty, and send and close call unlock to wake it.
         */
        private final Locker _locker;
        /**
         * Volatile so that a close from another thread is seen by the loop.
         */
        private volatile boolean _isClosed;

        private RequestSender() {
            this._requests = new CopyOnWriteArrayList<>();
            this._locker = new Locker();
            this._isClosed = false;
        }

        public boolean isClosed() {
            return this._isClosed;
        }

        private void sendRequests(AddressResolver.Request request) {
            try {
                AddressResolver.this.getAddress(request.getContext(), request.getLat(), request.getLng(), request.getDelay(), request.getOnAnswer());
                // Removed only after the answer is posted; if the call throws, the request stays
                // in the list and may be taken again.
                this._requests.remove(request);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        public void run() {
            this.sendRequests();
        }

        private void sendRequests() {
            while(!this._isClosed) {
                if (this._requests.size() > 0) {
                    // Index 0 is the newest request because send inserts at the front: sending A
                    // then B gives [B, A], so B is answered first.
                    this.sendRequests(this._requests.get(0));
                    Functions.getInstance().sleep(10L);
                }

                // Rechecked here so the thread does not wait when a request or a close arrived
                // during the lookup.
                if (this._requests.size() == 0 && !this._isClosed) {
                    this._locker.lock();
                }
            }

        }

        private void close() {
            this._isClosed = true;
            this._locker.unlock();
        }

        private void send(AddressResolver.Request request) {
            // Front insertion makes the queue last-in, first-out.
            this._requests.add(0, request);
            this._locker.unlock();
        }
    }

    /**
     * Immutable description of one lookup; the constructor is package-private, so outside callers
     * go through builder.
     */
    public static class Request {
        private Context _context;
        private double _lat;
        private double _lng;
        private int _delay;
        private SingleObserver<AddressHolder> _onAnswer;

        Request(Context context, double lat, double lng, int delay, SingleObserver<AddressHolder> onAnswer) {
            this._context = context;
            this._lat = lat;
            this._lng = lng;
            this._delay = delay;
            this._onAnswer = onAnswer;
        }

        public static AddressResolver.Request.RequestBuilder builder() {
            return new AddressResolver.Request.RequestBuilder();
        }

        public Context getContext() {
            return this._context;
        }

        public double getLat() {
            return this._lat;
        }

        public double getLng() {
            return this._lng;
        }

        public int getDelay() {
            return this._delay;
        }

        public SingleObserver<AddressHolder> getOnAnswer() {
            return this._onAnswer;
        }

        /**
         * Fields not set stay at Java defaults: zero coordinates, a zero delay meaning no wait,
         * and a null context and observer.
         */
        public static class RequestBuilder {
            private Context context;
            private double lat;
            private double lng;
            private int delay;
            private SingleObserver<AddressHolder> onAnswer;

            RequestBuilder() {
            }

            public AddressResolver.Request build() {
                return new AddressResolver.Request(this.context, this.lat, this.lng, this.delay, this.onAnswer);
            }

            public AddressResolver.Request.RequestBuilder context(Context context) {
                this.context = context;
                return this;
            }

            public AddressResolver.Request.RequestBuilder lat(double lat) {
                this.lat = lat;
                return this;
            }

            public AddressResolver.Request.RequestBuilder lng(double lng) {
                this.lng = lng;
                return this;
            }

            public AddressResolver.Request.RequestBuilder delay(int delay) {
                this.delay = delay;
                return this;
            }

            public AddressResolver.Request.RequestBuilder onAnswer(SingleObserver<AddressHolder> onAnswer) {
                this.onAnswer = onAnswer;
                return this;
            }

            public String toString() {
                return "AddressResolver.Request.RequestBuilder(context=" + this.context + ", lat=" + this.lat + ", lng=" + this.lng + ", delay=" + this.delay + ", onAnswer=" + this.onAnswer + ")";
            }
        }
    }
}
