/*
 * A chainable date helper that holds a raw date string, a pattern (yyyy-MM-dd by default) and a
 * LocalDate that is parsed lazily. raw starts as today's date in the default pattern. of replaces
 * raw, and the comparison and dayOfWeek methods parse raw with the current pattern when no
 * LocalDate exists yet. now, plusDays and minusDays set the LocalDate directly, and string formats
 * it with the pattern. of must come before pattern, because pattern parses raw at once.
 */
package com.valtenix.ext.service;

import com.valtenix.core.util.annotation.ValtenixClass;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.Locale;
import java.util.Objects;

@ValtenixClass
public class DateService {

    private LocalDate localDate;
    private String pattern = "yyyy-MM-dd";
    /**
     * Field initializers run in order, so pattern already holds its default when raw is built.
     */
    private String raw = LocalDate.now().format(DateTimeFormatter.ofPattern(pattern));


    /**
     * Parses raw at once, so raw must already match the new pattern, or a DateTimeParseException
     * is thrown. It also overwrites any date set by now, plusDays or minusDays.
     */
    public DateService pattern(String value) {
        pattern = value;
        localDate = LocalDate.parse(raw, DateTimeFormatter.ofPattern(pattern));
        return this;
    }

    public LocalDate get() {
        return localDate;
    }


    public DateService now() {
        localDate = LocalDate.now();
        return this;
    }

    /**
     * Only stores the text; a LocalDate that is already set is kept and still wins in every later
     * use.
     */
    public DateService of(String value) {
        raw = value;
        return this;
    }

    /**
     * With no LocalDate, raw is used as the format pattern rather than as a date. After
     * of("dd.MM.yyyy"), this returns today's date in that form.
     */
    public String string() {
        if (Objects.isNull(localDate)) {
            return LocalDate.now().format(DateTimeFormatter.ofPattern(raw));
        }
        return localDate.format(DateTimeFormatter.ofPattern(pattern));
    }

    /**
     * With no LocalDate, counting starts from today, not from raw.
     */
    public DateService plusDays(int value) {
        if (Objects.isNull(localDate)) {
            localDate = LocalDate.now().plusDays(value);
        } else {
            localDate = localDate.plusDays(value);
        }
        return this;
    }

    public DateService minusDays(int value) {
        if (Objects.isNull(localDate)) {
            localDate = LocalDate.now().minusDays(value);
        } else {
            localDate = localDate.minusDays(value);
        }

        return this;
    }

    /**
     * Needs a LocalDate already set, since nothing is parsed here. An unknown style falls back to
     * the full name, and names use the default locale.
     */
    public String dayOfWeek(String style) {
        if ("full".equals(style)) {
            return localDate.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.getDefault());
        } else if ("short".equals(style)) {
            return localDate.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.getDefault());
        } else if ("narrow".equals(style)) {
            return localDate.getDayOfWeek().getDisplayName(TextStyle.NARROW, Locale.getDefault());
        }
        return localDate.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.getDefault());
    }

    /**
     * Returns the ISO value, from 1 for Monday to 7 for Sunday.
     */
    public int dayOfWeek() {
        if (Objects.isNull(localDate)) {
            localDate = LocalDate.parse(raw, DateTimeFormatter.ofPattern(pattern));
        }
        return localDate.getDayOfWeek().getValue();
    }

    /**
     * As a side effect, this also parses and stores the other instance's LocalDate.
     */
    public boolean isBefore(DateService afterDate){
        if (Objects.isNull(localDate)) {
            localDate = LocalDate.parse(raw, DateTimeFormatter.ofPattern(pattern));
        }
        if (Objects.isNull(afterDate.localDate)) {
            afterDate.localDate = LocalDate.parse(afterDate.raw, DateTimeFormatter.ofPattern(afterDate.pattern));
        }
        return localDate.isBefore(afterDate.get());
    }
    /**
     * The pattern argument applies only to afterDate; this instance parses raw with its own
     * pattern.
     */
    public boolean isBefore(String afterDate, String pattern){
        if (Objects.isNull(localDate)) {
            localDate = LocalDate.parse(raw, DateTimeFormatter.ofPattern(this.pattern));
        }
        LocalDate after = LocalDate.parse(afterDate, DateTimeFormatter.ofPattern(pattern));
        return localDate.isBefore(after);
    }

    public boolean isBefore(String afterDate){
        if (Objects.isNull(localDate)) {
            localDate = LocalDate.parse(raw, DateTimeFormatter.ofPattern(pattern));
        }

        // The argument is parsed in ISO yyyy-MM-dd form, whatever the pattern is.
        LocalDate after = LocalDate.parse(afterDate);
        return localDate.isBefore(after);
    }

    /**
     * The comparison is strict, so equal dates give false from both isBefore and isAfter.
     */
    public boolean isAfter(DateService beforeDate){
        if (Objects.isNull(localDate)) {
            localDate = LocalDate.parse(raw, DateTimeFormatter.ofPattern(pattern));
        }
        if (Objects.isNull(beforeDate.localDate)) {
            beforeDate.localDate = LocalDate.parse(beforeDate.raw, DateTimeFormatter.ofPattern(beforeDate.pattern));
        }
        return localDate.isAfter(beforeDate.get());

    }
    public boolean isAfter(String beforeDate){
        if (Objects.isNull(localDate)) {
            localDate = LocalDate.parse(raw, DateTimeFormatter.ofPattern(pattern));
        }

        LocalDate before = LocalDate.parse(beforeDate);
        return localDate.isAfter(before);
    }

    public boolean isAfter(String beforeDate, String pattern){
        if (Objects.isNull(localDate)) {
            localDate = LocalDate.parse(raw, DateTimeFormatter.ofPattern(this.pattern));
        }
        LocalDate before = LocalDate.parse(beforeDate, DateTimeFormatter.ofPattern(pattern));
        return localDate.isAfter(before);

    }

    public String getClassName() {
       return "ValtenixDate";

    }

}
