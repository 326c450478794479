/*
 * Shows a modal month grid below a component and hands the chosen day to an observer. The caller
 * builds it with the observer, may set the starting day from text through parseDate and
 * setSelectedDate, then calls start, which builds the window and blocks until it closes. The arrow
 * buttons move the shared selected calendar by a month and rebuild the grid; a day button sets the
 * day, closes the window and notifies the observer.
 */
package sk.miderex.it.checkbill.pl.component.datepicker;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * A month calendar that opens beside a component. Choosing a day closes it and notifies the
 * observer with a Calendar set to that day. The window is built only in start.
 */
public class DatePicker extends Observable {

    private final Locale locale;
    /**
     * The one calendar that moving months and choosing a day both change; start shows the month it
     * holds.
     */
    private Calendar selected;
    private JDialog dialog;
    private JLabel monthLabel;
    private JPanel dayPanel;

    public DatePicker(Observer observer, Locale locale) {
        this.locale = locale;
        this.selected = Calendar.getInstance(locale);
        addObserver(observer);
    }

    /**
     * Reads text in the locale's medium date pattern; empty or unreadable text gives null.
     */
    public Date parseDate(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        // Takes the pattern of the locale's medium date style, so text in that style is read back.
        String pattern = ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.MEDIUM, locale)).toPattern();
        try {
            return new SimpleDateFormat(pattern, locale).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * The calendar opens at this date; null means today.
     */
    public void setSelectedDate(Date date) {
        selected.setTime(date == null ? new Date() : date);
    }

    public String formatDate(Calendar calendar, String pattern) {
        return new SimpleDateFormat(pattern, locale).format(calendar.getTime());
    }

    public void start(Component component) {
        // Application modal, so setVisible at the end blocks the caller until a day is chosen or
        // the window is closed.
        dialog = new JDialog(SwingUtilities.getWindowAncestor(component), Dialog.ModalityType.APPLICATION_MODAL);
        JButton btnPrev = new JButton("<");
        btnPrev.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                moveMonth(-1);
            }
        });
        JButton btnNext = new JButton(">");
        btnNext.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                moveMonth(1);
            }
        });
        monthLabel = new JLabel("", SwingConstants.CENTER);
        JPanel monthPanel = new JPanel(new BorderLayout());
        monthPanel.add(btnPrev, BorderLayout.WEST);
        monthPanel.add(monthLabel, BorderLayout.CENTER);
        monthPanel.add(btnNext, BorderLayout.EAST);
        dayPanel = new JPanel(new GridLayout(0, 7));
        dialog.add(monthPanel, BorderLayout.NORTH);
        dialog.add(dayPanel, BorderLayout.CENTER);
        // Called only once monthLabel, dayPanel and dialog exist, since it fills the first two and
        // packs the third.
        showMonth();
        // The component must be showing for its screen location to be read; the window opens right
        // under it.
        Point point = component.getLocationOnScreen();
        dialog.setLocation(point.x, point.y + component.getHeight());
        dialog.setVisible(true);
    }

    private void moveMonth(int months) {
        // Calendar.add keeps the day inside the new month: day 31 moved into a 30-day month
        // becomes 30.
        selected.add(Calendar.MONTH, months);
        showMonth();
    }

    private void showMonth() {
        monthLabel.setText(new SimpleDateFormat("MMMM yyyy", locale).format(selected.getTime()));
        dayPanel.removeAll();
        String[] weekdays = new DateFormatSymbols(locale).getShortWeekdays();
        int firstDayOfWeek = selected.getFirstDayOfWeek();
        for (int i = 0; i < 7; i++) {
            // getShortWeekdays is indexed 1 to 7 from Sunday, so this rotates it to start on the
            // locale's first day: with Monday first (2), i = 0 gives index 2, Monday, and i = 6
            // gives (1 + 6) % 7 + 1 = 1, Sunday.
            dayPanel.add(new JLabel(weekdays[(firstDayOfWeek - 1 + i) % 7 + 1], SwingConstants.CENTER));
        }
        Calendar day = (Calendar) selected.clone();
        day.set(Calendar.DAY_OF_MONTH, 1);
        // Blank cells before day 1: a month starting on Sunday (1) with Monday first (2) gives (1
        // - 2 + 7) % 7 = 6 blanks.
        for (int i = (day.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7; i > 0; i--) {
            dayPanel.add(new JLabel());
        }
        for (int dayOfMonth = 1; dayOfMonth <= day.getActualMaximum(Calendar.DAY_OF_MONTH); dayOfMonth++) {
            final int chosenDay = dayOfMonth;
            JButton btnDay = new JButton(String.valueOf(dayOfMonth));
            btnDay.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    choose(chosenDay);
                }
            });
            dayPanel.add(btnDay);
        }
        dialog.pack();
    }

    private void choose(int dayOfMonth) {
        selected.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        dialog.dispose();
        setChanged();
        // The observer gets a copy, so changing it does not move this picker's selected day.
        notifyObservers(selected.clone());
    }
}
