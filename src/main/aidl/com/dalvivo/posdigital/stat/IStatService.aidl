package com.dalvivo.posdigital.stat;

interface IStatService {
}
