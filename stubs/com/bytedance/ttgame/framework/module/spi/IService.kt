// Stand-in for the host SDK's service marker interface, which can't be had here.
package com.bytedance.ttgame.framework.module.spi

interface IService
