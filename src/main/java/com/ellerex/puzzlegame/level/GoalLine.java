/*
 * Moves one small square marker around the inside edge of a goal rectangle, one step per
 * updateLine call. It keeps its own copy of the goal's position and size as the bounds it walks
 * between. At each corner it snaps to the edge and turns, so the circuit runs left along the top,
 * down the left side, right along the bottom and up the right side.
 */
package com.ellerex.puzzlegame.level;

import com.ellerex.puzzlegame.models.Vector2f;

public class GoalLine {
	private float _posX, _posY;
	private float _goalPosX, _goalPosY;
	private float _sizeX, _sizeY;
	private float _goalSizeX, _goalSizeY;
	
	/**
	 * Exactly one of these is non-zero, and every branch that sets them keeps that rule.
	 */
	private int _xDir, _yDir;
	
	private float _speed = 2;
	
	public GoalLine(float pPosX, float pPosY, float pSizeX, float pSizeY, float pPosXLine, float pPosYLine, char pStartDirection, float pScaleSize) {
		 _goalPosX = pPosX;
		 _goalPosY = pPosY;
		 _goalSizeX = pSizeX;
		 _goalSizeY = pSizeY;
		 
		// The marker is a square of 20*pScaleSize and moves 2*pScaleSize per step, so at scale 1.5
		// it is 30 wide and moves 3.
		_sizeX = 20*pScaleSize;
	 	_sizeY = 20*pScaleSize;
	 	
	 	_speed *= pScaleSize;

		_posX = pPosXLine;
		_posY = pPosYLine;
		
		initDirections(pStartDirection);
	}
	
	public void updateLine() {		
		if(_xDir != 0) {
			if(_xDir == 1) {
				_posX += _speed;

				// The far bound subtracts the marker's size so it stays inside the goal. Example:
				// goal x 0, width 100, marker 20, at 79 moving right: 81 is clamped to 80 and the
				// marker turns up. Because the y block runs next in the same call, that turn also
				// takes its first upward step at once.
				if(_posX >= _goalPosX+_goalSizeX - _sizeX) {
					_posX = _goalPosX+_goalSizeX - _sizeX;
					_xDir = 0;
					_yDir = -1;
				}
			} else {
				_posX -= _speed;

				if(_posX <= _goalPosX) {
					_posX = _goalPosX;
					_xDir = 0;
					_yDir = 1;
				}
			}
		}
		
		if(_yDir != 0) {
			if(_yDir == 1) {
				_posY += _speed;

				if(_posY >= _goalPosY+_goalSizeY - _sizeY) {
					_posY = _goalPosY+_goalSizeY - _sizeY;
					_xDir = 1;
					_yDir = 0;
				}
			} else {
				_posY -= _speed;
				
				if(_posY <= _goalPosY) {
					_posY = _goalPosY;
					_xDir = -1;
					_yDir = 0;
				}
			}
		}

	}
	
	private void initDirections(char pStartDirection) {
		if(pStartDirection == 'L') {
			_xDir = -1;
			_yDir = 0;
		} else if(pStartDirection == 'R') {
			_xDir = 1;
			_yDir = 0;
		} else if(pStartDirection == 'U') {
			_xDir = 0;
			_yDir = -1;
		} else {
			_xDir = 0;
			_yDir = 1;
		}
	}
	
	public void setNewLinePos(Vector2f pPivot, int currentDirectionIndex) {
		// rotate the line by currentDirectionIndex quarter turns around the pivot
		double _rotationAngle = currentDirectionIndex*90*Math.PI/180.0;
		float _tempGoalLinePosX, _tempGoalLinePosY;
		
		_tempGoalLinePosX = (float)(Math.cos(_rotationAngle)*(_posX-pPivot.getX()) - Math.sin(_rotationAngle)*(_posY-pPivot.getY()) + pPivot.getX());
		_tempGoalLinePosY = (float)(Math.sin(_rotationAngle)*(_posX-pPivot.getX()) + Math.cos(_rotationAngle)*(_posY-pPivot.getY()) + pPivot.getY());
		
		_posX = _tempGoalLinePosX;
		_posY = _tempGoalLinePosY;
		
		// For +1 the walking direction turns as well: right becomes down, left up, down left, and
		// up right. For -1 it turns the other way: right becomes up, left down, down right, and up
		// left. Any other index gets no shift.
		if(currentDirectionIndex == 1) {
			_posX -= _sizeX;
			
			if(_xDir == 1) {
				_xDir = 0;
				_yDir = 1;
			} else if(_xDir == -1) {
				_xDir = 0;
				_yDir = -1;
			} else if(_yDir == 1) {
				_xDir = -1;
				_yDir = 0;
			} else if(_yDir == -1) {
				_xDir = 1;
				_yDir = 0;
			}
		} else if(currentDirectionIndex == -1) {
			_posY -= _sizeY;
			
			// Holds the old x direction, since _xDir is overwritten before _yDir needs it.
			int xDir = _xDir;
			_xDir = _yDir;
			_yDir = -xDir;
		}
	}
	
	public void setSizeX(float pSizeX) {
		_sizeX = pSizeX;
	}
		
	public void setSizeY(float pSizeY) {
		_sizeY = pSizeY;
	}

	public void setPosX(float pPosX) {
		_posX = pPosX;
	}
		
	public void setPosY(float pPosY) {
		_posY = pPosY;
	}
	
	public void setGoalSizeX(float pGoalSizeX) {
		_goalSizeX = pGoalSizeX;
	}
		
	public void setGoalSizeY(float pGoalSizeY) {
		_goalSizeY = pGoalSizeY;
	}

	public void setGoalPosX(float pGoalPosX) {
		_goalPosX = pGoalPosX;
	}
		
	public void setGoalPosY(float pGoalPosY) {
		_goalPosY = pGoalPosY;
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
}
