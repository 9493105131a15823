/*
 * Holds the level frame's rectangle and border width, plus a rotation in degrees that is animated
 * toward a target. setGoalRotation sets the target in quarter turns, and rotate steps the current
 * angle toward it each call. flipLevelBorders swaps width and height to match a quarter turn.
 */
package com.ellerex.puzzlegame.level;

public class LevelBorder {
	private float _posX, _posY, _sizeX, _sizeY;
	private float _borderWidth;
	
	private float _currentRotation = 0, _goalRotation = 0;
	private float _rotationSpeed = 5f;
	
	public LevelBorder(float pPosX, float pPosY, int pSizeX, int pSizeY, int pBorderWidth) {
		_posX = pPosX;
		_posY = pPosY;
		_sizeX =  pSizeX;
		_sizeY = pSizeY;
		_borderWidth = pBorderWidth;
	}
	
	public void rotate(int pRotationIndex) {
		// Moves 5 degrees per unit of pRotationIndex and clamps at the goal in the direction of
		// its sign. Example: goal 90 and index 1 from 0 reach 90 after 18 calls. Index 0 leaves
		// the angle unchanged.
		_currentRotation += pRotationIndex*_rotationSpeed;
		if(pRotationIndex > 0) {
			if(_currentRotation > _goalRotation) 
				_currentRotation = _goalRotation;
		} else if(pRotationIndex < 0) {
			if(_currentRotation < _goalRotation) 
				_currentRotation = _goalRotation;
		}
	}
	
	public void setGoalRotation(int pRotationGoalIndex) {
		_goalRotation = pRotationGoalIndex*90f;
	}

	/**
	 * Leaves the goal angle as it is.
	 */
	public void resetCurrentRotation() {
		_currentRotation = 0;
	}

	public void flipLevelBorders() {
		float tempSizeX = _sizeX;
		_sizeX = _sizeY;
		_sizeY = tempSizeX;
	}

	public void setPosX(float pPosX) {
		_posX = pPosX;
	}
	
	public void setPosY(float pPosY) {
		_posY = pPosY;
	}

	public void setSizeX(float pSizeX) {
		_sizeX = pSizeX;
	}
	
	public void setSizeY(float pSizeY) {
		_sizeY = pSizeY;
	}
	
	public void setBorderWidth(float pBorderWidth) {
		_borderWidth = pBorderWidth;
	}
	
	public float getPosX() {
		return _posX;
	}
	
	public float getPosY() {
		return _posY;
	}
	
	public float getSizeX() {
		return _sizeX;
	}
	
	public float getSizeY() {
		return _sizeY;
	}

	public float getBorderWidth() {
		return _borderWidth;
	}
	
	public float getCurrentRotation(){
		return _currentRotation;
	}
	
	public float getGoalRotation() {
		return _goalRotation;
	}
	
	public double getRotationSpeed() {
		return _rotationSpeed;
	}
}
