package com.jalrorel.sdk.gui;

import com.jalrorel.sdk.Strings;

/**
 * Checks the text of an account form field. validate returns null for valid text, otherwise the
 * reason to show; when the message text is not loaded the reason is "", which rejects silently.
 */
public class TextValidator {

// Type 5 (sign-in login or password) only needs text when required.
private static final int TYPE_PHONE = 1;
private static final int TYPE_EMAIL = 2;
private static final int TYPE_LOGIN = 3;
private static final int TYPE_PASSWORD = 4;

private static final int LOGIN_MIN_LENGTH = 4;
private static final int LOGIN_MAX_LENGTH = 24;
private static final int PASSWORD_MIN_LENGTH = 4;
private static final int PASSWORD_MAX_LENGTH = 50;

private final int type;
private final boolean required;

private TextValidator (int type, boolean required) {
	this.type = type;
	this.required = required;
}

public static TextValidator getTextValidator (int type, boolean required) {
	return new TextValidator(type, required);
}

public String validate (String text) {
	if (text == null || text.length() == 0) {
		return required ? message(Strings.TXT_REQ_FIELD) : null;
	}

	switch (type) {
		case TYPE_PHONE:
			// Digits, with an optional leading plus.
			for (int i = 0; i < text.length(); ++i) {
				char c = text.charAt(i);
				if (!(c >= '0' && c <= '9') && !(c == '+' && i == 0)) {
					return message(Strings.TXT_ONLY_NUM_N_PLUS);
				}
			}
			break;

		case TYPE_EMAIL: {
			// name@host.domain: one '@' with text before it, and a dot inside the part after it.
			int at = text.indexOf('@');
			int dot = text.lastIndexOf('.');
			if (at < 1 || at != text.lastIndexOf('@') || dot < at + 2 || dot == text.length() - 1 || text.indexOf(' ') >= 0) {
				return message(Strings.TXT_INCORRECT_FORMAT);
			}
			break;
		}

		case TYPE_LOGIN: {
			String msg = checkLength(text, LOGIN_MIN_LENGTH, LOGIN_MAX_LENGTH);
			if (msg != null) {
				return msg;
			}
			// Latin letters, digits, '.', '_' and '-'; a dot may not start or end it.
			for (int i = 0; i < text.length(); ++i) {
				char c = text.charAt(i);
				if (!((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '.' || c == '_' || c == '-')) {
					return message(Strings.TXT_INVALID_CHAR);
				}
			}
			if (text.charAt(0) == '.' || text.charAt(text.length() - 1) == '.') {
				return message(Strings.TXT_LOGIN_NO_DOT_EDGES);
			}
			break;
		}

		case TYPE_PASSWORD:
			return checkLength(text, PASSWORD_MIN_LENGTH, PASSWORD_MAX_LENGTH);
	}
	return null;
}

private static String checkLength (String text, int min, int max) {
	if (text.length() < min) {
		return message(Strings.TXT_MIN_CHARS) + " " + min;
	}
	if (text.length() > max) {
		return message(Strings.TXT_MAX_CHARS) + " " + max;
	}
	return null;
}

private static String message (String key) {
	return Strings.getProperty(key, "");
}

}
