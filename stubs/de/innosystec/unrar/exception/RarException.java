package de.innosystec.unrar.exception;

import com.github.junrar.exception.CrcErrorException;

/**
 * Stand-in for java-unrar's exception (the de.innosystec package is not served): wraps what
 * junrar throws and tells a CRC error, which is how a wrong password shows, from the rest.
 */
public class RarException extends Exception {
	public enum RarExceptionType {
		crcError, unkownError
	}

	private final RarExceptionType type;

	public RarException(Throwable cause) {
		super(cause);
		this.type = cause instanceof CrcErrorException ? RarExceptionType.crcError : RarExceptionType.unkownError;
	}

	public RarExceptionType getType() {
		return type;
	}
}
