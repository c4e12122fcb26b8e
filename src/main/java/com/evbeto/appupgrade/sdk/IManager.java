package com.evbeto.appupgrade.sdk;

/**
 * 所有对外提供的Manager的标记接口
 */
public interface IManager {
}
