package com.garrivex.sdk.file;

import com.garrivex.sdk.MCOperation;

/**
 *
 * 文件操作父类，用于声明一些其他共用的属性和方法<br>
 * 子类通过 {@link #operate}方法执行
 *
 */
public abstract class APIOperation extends MCOperation {
}
