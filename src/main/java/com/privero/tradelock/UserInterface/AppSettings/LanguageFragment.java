/*
 * Lets the user pick the app language from a radio group and keeps that choice as an integer
 * LANGUAGE_ID in shared preferences. layout binds the group, pre-checks the Russian button and
 * attaches a listener. The listener maps the checked button to an id, stores it, reads it back and
 * passes it to TranslationManager.selectLanguage. setLanguage then runs the mapping in reverse and
 * checks the button for the stored id. Both switches use the same table, so a new language needs a
 * case in each with matching numbers.
 */
package com.privero.tradelock.UserInterface.AppSettings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;

import com.privero.tradelock.Database.SharedPreferencesControl;
import com.privero.tradelock.R;
import com.privero.tradelock.UserInterface.BaseFragment;
import com.privero.tradelock.Utility.TranslationManager;

public class LanguageFragment extends BaseFragment {

    RadioGroup rgLanguages; //radio Group to choose languages, only one can be selected at a time

    public static LanguageFragment newInstance() {
        return new LanguageFragment();
    }

     @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
     }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        return inflater.inflate(R.layout.fragment_languages, container, false);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        isAlive = true;
        layout();
        setLanguage();
    }


     void layout(){
        rgLanguages = getActivity().findViewById(R.id.rgLanguages);
        // This check runs before the listener exists, so it stores nothing; rbRussian is also the
        // button that setLanguage's default case selects.
        rgLanguages.check(R.id.rbRussian);
        rgLanguages.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The button is looked up through the activity by the id the group reports, and
                // only a checked button leads to a store.
                boolean isChecked = (((RadioButton )getActivity().findViewById(checkedId)).isChecked());
                if (isChecked) {
                    // The numbers are not in on-screen order: rbTur stores 0, rbEng 1 and rbDutch
                    // 2, so tapping German stores 6 and setLanguage later turns 6 back into
                    // rbGerman. Any id not listed falls to 3, the same value as rbRussian.
                    switch (checkedId) {
                        case R.id.rbEng:
                            SharedPreferencesControl.setDefaultsI(SharedPreferencesControl.LANGUAGE_ID, 1, getActivity().getBaseContext());
                            break;
                        case R.id.rbTur:
                            SharedPreferencesControl.setDefaultsI(SharedPreferencesControl.LANGUAGE_ID, 0, getActivity().getBaseContext());
                            break;
                        case R.id.rbRussian:
                            SharedPreferencesControl.setDefaultsI(SharedPreferencesControl.LANGUAGE_ID, 3, getActivity().getBaseContext());
                            break;
                        case R.id.rbDutch:
                            SharedPreferencesControl.setDefaultsI(SharedPreferencesControl.LANGUAGE_ID, 2, getActivity().getBaseContext());
                            break;
                        case R.id.rbIbrani:
                            SharedPreferencesControl.setDefaultsI(SharedPreferencesControl.LANGUAGE_ID, 4, getActivity().getBaseContext());
                            break;
                        case R.id.rbItalian:
                            SharedPreferencesControl.setDefaultsI(SharedPreferencesControl.LANGUAGE_ID, 5, getActivity().getBaseContext());
                            break;
                        case R.id.rbGerman:
                            SharedPreferencesControl.setDefaultsI(SharedPreferencesControl.LANGUAGE_ID, 6, getActivity().getBaseContext());
                            break;
                        case R.id.rbFrench:
                            SharedPreferencesControl.setDefaultsI(SharedPreferencesControl.LANGUAGE_ID, 7, getActivity().getBaseContext());
                            break;
                        case R.id.rbPortuguese:
                            SharedPreferencesControl.setDefaultsI(SharedPreferencesControl.LANGUAGE_ID, 8, getActivity().getBaseContext());
                            break;
                        case R.id.rbSpanish:
                            SharedPreferencesControl.setDefaultsI(SharedPreferencesControl.LANGUAGE_ID, 9, getActivity().getBaseContext());
                            break;
                        case R.id.rbArabic:
                            SharedPreferencesControl.setDefaultsI(SharedPreferencesControl.LANGUAGE_ID, 10, getActivity().getBaseContext());
                            break;
                        default:
                            SharedPreferencesControl.setDefaultsI(SharedPreferencesControl.LANGUAGE_ID, 3, getActivity().getBaseContext());
                            break;
                    }
                }
                // The id is read back from preferences rather than taken from the switch, so
                // TranslationManager receives whatever is stored, even when nothing was stored
                // above.
                int newVal = SharedPreferencesControl.getDefaultsI(SharedPreferencesControl.LANGUAGE_ID, getActivity());
                TranslationManager.getInstance().selectLanguage(newVal);
            }
        });
    }

    /**
     * Runs after layout, with the listener already attached. Checking any button other than the
     * pre-checked rbRussian fires the listener, which stores the same id again and calls
     * selectLanguage with it. For a stored 3, or any value outside 0 to 10, rbRussian is already
     * checked and RadioGroup.check does nothing.
     */
    void setLanguage() {
        //get a choosen language and set the according button
        int idLang = SharedPreferencesControl.getDefaultsI(SharedPreferencesControl.LANGUAGE_ID, getActivity().getBaseContext());

        // Inverse of the listener's table; a value outside 0 to 10 falls back to rbRussian,
        // matching the listener's default of 3.
        switch (idLang) {
            case 0:
                rgLanguages.check(R.id.rbTur);
                break;
            case 1:
                rgLanguages.check(R.id.rbEng);
                break;
            case 2:
                rgLanguages.check(R.id.rbDutch);
                break;
            case 3:
                rgLanguages.check(R.id.rbRussian);
                break;
            case 4:
                rgLanguages.check(R.id.rbIbrani);
                break;
            case 5:
                rgLanguages.check(R.id.rbItalian);
                break;
            case 6:
                rgLanguages.check(R.id.rbGerman);
                break;
            case 7:
                rgLanguages.check(R.id.rbFrench);
                break;
            case 8:
                rgLanguages.check(R.id.rbPortuguese);
                break;
            case 9:
                rgLanguages.check(R.id.rbSpanish);
                break;
            case 10:
                rgLanguages.check(R.id.rbArabic);
                break;
            default:
                rgLanguages.check(R.id.rbRussian);
                break;
        }
    }

}
