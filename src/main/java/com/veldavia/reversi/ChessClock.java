package com.veldavia.reversi;

public class ChessClock
{
	public int gameTime;
	
	public ChessClock()
	{
		gameTime = 0;
	}
	
	//уведомление о начале такта
	public void start()
	{
	
	}
	
	//уведомление о конце такта
	public void stop()
	{
	
	}
	
	public int getRemainedTime()
	{
		return 0;
	}
}
