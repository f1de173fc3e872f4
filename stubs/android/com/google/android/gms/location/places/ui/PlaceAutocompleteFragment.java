// Stand-in for Google Places autocomplete (needs Google's services on a device): a text field
// whose confirmed text becomes the selected place.
package com.google.android.gms.location.places.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.location.places.Place;

public class PlaceAutocompleteFragment extends Fragment {
    EditText input;
    PlaceSelectionListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        input = new EditText(inflater.getContext());
        input.setSingleLine();
        input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                final String name = v.getText().toString().trim();
                // In this stub, confirmed non-empty text becomes a place holding only that name,
                // and onError is never called. The real fragment picks places through Google's
                // autocomplete screen.
                if (listener != null && !name.isEmpty()) {
                    listener.onPlaceSelected(new Place() {
                        @Override
                        public CharSequence getName() {
                            return name;
                        }
                    });
                }
                return false;
            }
        });
        return input;
    }

    public void setHint(CharSequence hint) {
        input.setHint(hint);
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }
}
