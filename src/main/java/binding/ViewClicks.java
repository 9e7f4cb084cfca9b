package binding;

import android.view.View;

import app.util.MidiOffsets;
import io.reactivex.Observable;

public final class ViewClicks {

    private ViewClicks() {
    }

    /**
     * Emits MidiOffsets.INSTANCE for every click on the view; disposing removes the listener.
     */
    public static Observable<MidiOffsets> clicks(final View view) {
        return Observable.create(emitter -> {
            view.setOnClickListener(v -> emitter.onNext(MidiOffsets.INSTANCE));
            emitter.setCancellable(() -> view.setOnClickListener(null));
        });
    }
}
