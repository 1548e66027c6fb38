package com.fennolor.sdk.plugin;

/**
 * The publishing subject the host app is built for, from its settings: Focent when its
 * Syrazo_isFocent string is "true" (FennoLorSDK.isFocent()), else none (null).
 */
public class ParameterProcessor {

	public enum SubjectName {
		Focent, Dreamcube
	}

	public static SubjectName getSubjectName() {
		return FennoLorSDK.isFocent() ? SubjectName.Focent : null;
	}
}
