/*
 * Holds a note with a fixed name and time, plus a type and text that are set afterwards and stay
 * null until then.
 */
package com.taltenor.apps.carexs.model.core;

import org.joda.time.DateTime;

/**
 * An annotation with a name, a time, a type and a text.
 */
public class Annotation {

	/**
	 * Fixed at construction, while type and text below start null and are filled in through their
	 * setters.
	 */
	private final String name;
	private final DateTime dateTime;
	private AnnotationType type;
	private String text;

	public Annotation(String name, DateTime dateTime) {
		this.name = name;
		this.dateTime = dateTime;
	}

	public String getName() {
		return name;
	}

	public void setType(AnnotationType type) {
		this.type = type;
	}

	public void setText(String text) {
		this.text = text;
	}

	public DateTime getDateTime() {
		return dateTime;
	}

	public AnnotationType getType() {
		return type;
	}

	public String getText() {
		return text;
	}

	/**
	 * Enumerates the various annotation types.
	 */
	public enum AnnotationType {
		GENERAL,
		EVALUATION_MEDICINE_USE,
		WORK_AGREEMENT,
		SIDE_EFFECTS,
		MEDICATION_AND_DOSAGE,
		DEVIATIONS_FROM_MEDICATION_ADMINISTRATION
	}
}
