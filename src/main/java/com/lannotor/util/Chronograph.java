/*
 * Measures elapsed milliseconds over one or more running periods. time holds the sum of finished
 * periods and lastTime marks when the current one began. getTime adds the open period while
 * running; for example, start at 1000, pause at 1500 gives 500, then start at 2000 and read at
 * 2300 gives 800.
 */
package com.lannotor.util;

/**
 * 计时器
 */
public class Chronograph {
	private long lastTime = 0;
	private long time = 0;
	private boolean isPause = true;
	
	/**
	 * 启动计时器
	 * @return 操作结果
	 */
	public boolean start(){
		if(isPause){
			isPause = false;
			lastTime = System.currentTimeMillis();
			return true;
		}
		return false;
		
	}
	
	/**
	 * 暂停计时器
	 * @return 操作结果
	 */
	public boolean pause(){
		if(isPause){
			return false;
		}
		isPause = true;
		long now = System.currentTimeMillis();
		time += now - lastTime;
		lastTime = now;
		return true;
	}
	
	/**
	 * 停止计时器
	 * @return 操作结果
	 */
	public boolean stop(){
		// Same accounting as pause, but returns true even when already paused.
		if(!isPause){
			isPause = true;
			long now = System.currentTimeMillis();
			time += now - lastTime;
			lastTime = now;
		}
		return true;
	}
	
	/**
	 * 重新启动
	 * @return 操作结果
	 */
	public boolean restart(){
		// Resets to zero in the paused state, so start must be called again to resume counting.
		isPause = true;
		this.lastTime = System.currentTimeMillis();
		this.time = 0;
		return true;
	}
	
	/**
	 * 获取计时时间
	 * @return 计时时间
	 */
	public long getTime(){
		long time;
		if(isPause){
			time = this.time;
		}else{
			long now = System.currentTimeMillis();
			time = now-lastTime + this.time; 
		}

		return time;
		
	}
	
	/**
	 * 是否正在运行
	 * @return 操作结果
	 */
	public boolean isRun(){
		return !isPause;
	}

}
