/*
 * Carries three values for a respuesta thread: a total count, an unread count and an answered
 * flag. equals and hashCode both use all three fields, so instances with the same numbers are
 * interchangeable as map or set keys.
 */
package com.pelvebex.template.modelo;

import java.io.Serializable;

public class RespuestaMetadata implements Serializable {

	private static final long serialVersionUID = -5219364786414379727L;

	private long respuestaCantidadTotal;
	private long respuestaCantidadSinLeer;
	private boolean respuestaRespondida;
	
	public RespuestaMetadata() { }
	
	/**
	 * Takes boxed values so callers can pass nulls straight through, and each null becomes 0 or
	 * false; new RespuestaMetadata(null, 3L, null) holds total 0, unread 3 and not answered.
	 */
	public RespuestaMetadata(Long cantidadTotal, Long cantidadSinLeer, Boolean respondida) {
		this.respuestaCantidadTotal = cantidadTotal != null ? cantidadTotal : 0;
		this.respuestaCantidadSinLeer = cantidadSinLeer != null ? cantidadSinLeer : 0;
		this.respuestaRespondida = respondida != null ? respondida : false;
	}

	/*
	 * Getters & Setters
	 */
	
	public long getRespuestaCantidadTotal() {
		return respuestaCantidadTotal;
	}

	public void setRespuestaCantidadTotal(long respuestaCantidadTotal) {
		this.respuestaCantidadTotal = respuestaCantidadTotal;
	}

	public long getRespuestaCantidadSinLeer() {
		return respuestaCantidadSinLeer;
	}

	public void setRespuestaCantidadSinLeer(long respuestaCantidadSinLeer) {
		this.respuestaCantidadSinLeer = respuestaCantidadSinLeer;
	}

	public boolean isRespuestaRespondida() {
		return respuestaRespondida;
	}

	public void setRespuestaRespondida(boolean respuestaRespondida) {
		this.respuestaRespondida = respuestaRespondida;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Each long is folded to an int by XORing its high and low 32 bits, and the boolean adds
		// 1231 or 1237 as Boolean.hashCode does; for unread 2, total 5 and answered true: 31+2=33,
		// 33*31+5=1028, 1028*31+1231=33099.
		result = prime * result + (int) (respuestaCantidadSinLeer ^ (respuestaCantidadSinLeer >>> 32));
		result = prime * result + (int) (respuestaCantidadTotal ^ (respuestaCantidadTotal >>> 32));
		result = prime * result + (respuestaRespondida ? 1231 : 1237);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Using getClass rather than instanceof means a subclass instance never equals a
		// RespuestaMetadata, which keeps equals symmetric.
		if (getClass() != obj.getClass())
			return false;
		RespuestaMetadata other = (RespuestaMetadata) obj;
		if (respuestaCantidadSinLeer != other.respuestaCantidadSinLeer)
			return false;
		if (respuestaCantidadTotal != other.respuestaCantidadTotal)
			return false;
		if (respuestaRespondida != other.respuestaRespondida)
			return false;
		return true;
	}
}
