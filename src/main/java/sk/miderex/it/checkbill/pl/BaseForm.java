/*
 * Base for forms needing locale-dependent text: the constructor installs the LocaleServiceImpl
 * singleton, replaceable later through setLocaleService. ObservingTextField, registered as an
 * Observer, writes each notified date into its text field, formatted by the notifying DatePicker
 * with the locale's date pattern.
 */
package sk.miderex.it.checkbill.pl;

import java.util.Calendar;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JTextField;

import sk.miderex.it.checkbill.pl.component.datepicker.DatePicker;
import sk.miderex.it.checkbill.service.LocaleService;
import sk.miderex.it.checkbill.service.LocaleServiceImpl;

public class BaseForm {

    protected LocaleService localeService;

    public void setLocaleService(LocaleService localeService) {
        this.localeService = localeService;
    }

    public BaseForm(){
        setLocaleService(LocaleServiceImpl.getInstance());
    }

    class ObservingTextField implements Observer {

        private final JTextField textField;

        ObservingTextField(final JTextField textField) {
            this.textField = textField;
        }

        /**
         * Expects the Observable to be a DatePicker and arg a Calendar, otherwise the casts throw;
         * localeService is read per call, so a later setter change applies.
         */
        public void update(final Observable o, final Object arg) {
            final Calendar calendar = (Calendar) arg;
			final DatePicker dp = (DatePicker)o;
            textField.setText(dp.formatDate(calendar, localeService.getDatePatern()));
        }
    }

}
