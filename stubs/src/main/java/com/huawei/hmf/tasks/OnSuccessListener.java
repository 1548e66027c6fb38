package com.huawei.hmf.tasks;

/** Stand-in for Huawei's OnSuccessListener. */
public interface OnSuccessListener<TResult> {
	void onSuccess(TResult result);
}
