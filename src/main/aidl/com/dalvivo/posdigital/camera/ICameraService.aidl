package com.dalvivo.posdigital.camera;

interface ICameraService {
}
