/*
 * Pairs SAME_STATUS and DIFF_STATUS with the integer codes 1 and 2, returned by getErrConnType.
 */
package br.com.zalmetro.passenger.drivermachine.obj.enumerator;

public enum ErrConnStatusEnum {
	SAME_STATUS(1),
	DIFF_STATUS(2);

	private Integer tpErr;

	ErrConnStatusEnum(Integer errConnType){
		this.tpErr = errConnType;
	}

	public Integer getErrConnType() {
		return tpErr;
	}

}
