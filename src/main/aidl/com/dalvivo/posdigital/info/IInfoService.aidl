package com.dalvivo.posdigital.info;

interface IInfoService {
}
