package com.huawei.hmf.tasks;

/** Stand-in for Huawei's OnFailureListener. */
public interface OnFailureListener {
	void onFailure(Exception e);
}
